package com.xk72.lib;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a program's main class in a class loader of its own, which later calls can reach again.
 */
public final class ClassLoaderLauncher {
    private static volatile ClassLoader classLoader;

    private ClassLoaderLauncher() {
    }

    /**
     * A loader over the class path the JVM started with, under the platform's classes.
     */
    public static ClassLoader createClassLoader() throws MalformedURLException {
        final List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        classLoader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        return classLoader;
    }

    /**
     * The loader createClassLoader made, or the one that loaded this class before it.
     */
    public static ClassLoader getClassLoader() {
        return classLoader != null ? classLoader : ClassLoaderLauncher.class.getClassLoader();
    }

    /**
     * Calls the static main method of the class, loaded by the loader.
     */
    public static void launch(String className, String[] args, ClassLoader loader) throws Throwable {
        try {
            Class.forName(className, true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
