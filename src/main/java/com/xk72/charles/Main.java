package com.xk72.charles;

import com.xk72.charles.command.Command;
import com.xk72.charles.command.CommandException;
import com.xk72.charles.command.SSLClientCertificateCommand;
import com.xk72.charles.command.SSLCommand;
import com.xk72.charles.command.SslStoreCommand;
import com.xk72.charles.command.VersionCommand;
import com.xk72.charles.config.StartupConfiguration;
import com.xk72.charles.ssl.CertificateStore;
import com.xk72.charles.ssl.CertificateStoreException;
import com.xk72.charles.ssl.ClientCertificateInstaller;
import com.xk72.charles.ssl.SslManager;
import com.xk72.charles.unsafe.UnsafeHooks;
import com.xk72.proxy.ssl.SSLContextFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program: reads the arguments, runs a typed command and exits, or loads the
 * configuration, starts the proxy recording into a new session, and brings up the interface,
 * which subclasses provide. With -headless there is none, and the proxy runs until the process is
 * ended.
 */
public class Main {
    static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("com.xk72");

    protected boolean headless;

    /**
     * @throws RuntimeException when the program can't start
     */
    public void start(String[] argv) {
        final List<String> command = new ArrayList<>();
        for (String arg : argv) {
            if ("-headless".equals(arg)) {
                headless = true;
            } else {
                command.add(arg);
            }
        }
        if (!command.isEmpty()) {
            headless = true;
            System.exit(runCommand(command) ? 0 : 1);
        }

        final CharlesContext context = createContext();
        final List<String> errors = new ArrayList<>();
        start(context, errors);
        showSplashStatus();
        showRegistrationStatus();
        createInterface(context);
        final ProxyManager proxyManager = new ProxyManager(context);
        context.setProxyManager(proxyManager);
        proxyManager.setRecordingSession(context.getFileManager().createSession());
        proxyManager.start();
        initInterface(context);
        showInterface();
        startInterface(context);
        finishStartup(context, errors);
    }

    /**
     * Loads the configuration and sets up what every run needs: the handlers of errors and of the
     * end of the process, the logging level and the client certificates.
     */
    private void start(CharlesContext context, List<String> errors) {
        loadConfiguration(context, errors);
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionReporter(context));
        UnsafeHooks.registerHook(headless ? () -> context.exit(0, false) : new ExitConfirmer(context));
        final StartupConfiguration startup = context.getConfiguration().getStartupConfiguration();
        if (startup.getLoggingLevel() != null) {
            logger.setLevel(startup.getLoggingLevel());
        }
        startup.addPropertyChangeListener("loggingLevel", new LogLevelListener());
        // Client certificates are presented from the configuration, those in the store once the
        // password from the environment has opened it.
        SSLContextFactory.setCertificateHandler(new ClientCertificateInstaller());
        final CertificateStore store = context.getSSLManager() != null ? context.getSSLManager().getCertificateStore() : null;
        if (store != null && store.getState() == CertificateStore.CertificateStoreState.LOCKED) {
            try {
                store.unlock();
            } catch (CertificateStoreException e) {
                errors.add(e.getMessage());
            }
        }
    }

    /**
     * Loads the configuration, and the SSL root certificate and certificate store from the data
     * directory, whose password comes from the environment.
     */
    private static void loadConfiguration(CharlesContext context, List<String> errors) {
        context.setConfiguration(ConfigurationStore.loadConfiguration());
        try {
            context.setSSLManager(new SslManager(new File(ConfigurationStore.dataDirectory()), new EnvPasswordAuthenticator()));
        } catch (Exception e) {
            errors.add("Failed to set up SSL: " + e.getMessage());
        }
    }

    /**
     * Runs the command the arguments name, telling the user why it failed.
     *
     * @return whether it did its work
     */
    private boolean runCommand(List<String> args) {
        final Command command;
        final String[] rest = args.size() > 2 ? args.subList(2, args.size()).toArray(new String[0]) : new String[0];
        final String sub = args.size() > 1 ? args.get(1) : "";
        if ("version".equals(args.get(0))) {
            command = new VersionCommand();
        } else if ("ssl".equals(args.get(0)) && "store".equals(sub)) {
            command = new SslStoreCommand(rest);
        } else if ("ssl".equals(args.get(0)) && "client-certs".equals(sub)) {
            command = new SSLClientCertificateCommand(rest);
        } else if ("ssl".equals(args.get(0))) {
            command = new SSLCommand(args.subList(1, args.size()).toArray(new String[0]));
        } else {
            System.err.println("Unknown command: " + String.join(" ", args));
            return false;
        }
        final CharlesContext context = new CharlesContext();
        final List<String> errors = new ArrayList<>();
        loadConfiguration(context, errors);
        errors.forEach(System.err::println);
        command.setContext(context);
        try {
            return command.execute();
        } catch (CommandException e) {
            System.err.println(e.getMessage());
            return false;
        }
    }

    protected CharlesContext createContext() {
        return new CharlesContext();
    }

    protected void createInterface(CharlesContext context) {
    }

    protected void initInterface(CharlesContext context) {
    }

    protected void showInterface() {
    }

    protected void startInterface(CharlesContext context) {
    }

    /**
     * Tells when the program is not registered.
     */
    protected void showRegistrationStatus() {
        if (headless && !LicenseValidator.isRegistered()) {
            System.out.println("Unregistered");
        }
    }

    protected void showSplashStatus() {
    }

    /**
     * Reports what went wrong while starting.
     */
    protected void finishStartup(CharlesContext context, List<String> errors) {
        for (String error : errors) {
            context.error("Startup", error);
        }
    }
}
