/*
 * Entry point that starts Main by class name through a class loader built by ClassLoaderLauncher,
 * passing the arguments on unchanged.
 */
package com.xk72.charles.main;

import com.xk72.lib.ClassLoaderLauncher;

public class MainWithClassLoader {
    protected MainWithClassLoader() {
    }

    public static void main(String[] argv) throws Throwable {
        ClassLoaderLauncher.launch("com.xk72.charles.main.Main", argv, ClassLoaderLauncher.createClassLoader());
    }
}
