/*
 * Command-line handler for "ssl store create <password>" and "ssl store delete", working on the
 * certificate store reached through the context's SSL manager. setContext must be called with a
 * context before execute, since both subcommands read the store through it. execute returns false
 * for usage errors, unknown subcommands and failed creation, and true otherwise.
 */
package com.xk72.charles.command;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ssl.CertificateStore;
import com.xk72.charles.ssl.CertificateStoreException;

public final class SslStoreCommand implements Command {
    private final String[] args;
    private CharlesContext context;

    public SslStoreCommand(String[] args) {
        this.args = args;
    }

    @Override
    public final boolean execute() {
        // With no arguments it prints usage to stderr and reports failure.
        if (args.length == 0) {
            System.err.println("Usage: ssl store <command>");
            System.err.println();
            System.err.println("Commands: create, delete");
            System.err.println();
            System.err.println("Create a certificate store");
            System.err.println(" create <password>");
            System.err.println();
            System.err.println("Delete the certificate store");
            System.err.println(" delete");

            return false;
        }

        String command = args[0];

        if ("create".equals(command)) {
            return createStore();
        }
        else if ("delete".equals(command)) {
            // Deleting a store that doesn't exist is not an error: it prints a notice and still
            // returns true.
            final CertificateStore certificateStore = context.getSSLManager().getCertificateStore();
            if (certificateStore.getState() == CertificateStore.CertificateStoreState.UNINITIALISED) {
                System.out.println("The certificate store does not exist");
            }
            else {
                certificateStore.delete();
                System.out.println("The certificate store has been deleted");
            }

            return true;
        }
        else {
            System.err.println("Unsupported command: " + command);

            return false;
        }
    }

    private boolean createStore() {
        // Exactly one argument must follow "create", e.g. "create secret" gives an args length of
        // 2.
        if (args.length != 2) {
            System.err.println("usage: ssl store create <password>");
            return false;
        }

        String password = args[1];

        final CertificateStore certificateStore = context.getSSLManager().getCertificateStore();
        // Refuses to overwrite an existing store; any state other than UNINITIALISED counts as
        // existing.
        if (certificateStore.getState() != CertificateStore.CertificateStoreState.UNINITIALISED) {
            System.err.println("The certificate store already exists");
            return false;
        }

        try {
            certificateStore.create(password.toCharArray());
            System.out.println("Created a certificate store");

            return true;
        } catch (CertificateStoreException e) {
            System.err.println(e.getMessage());

            return false;
        }
    }

    @Override
    public final void setContext(CharlesContext context) {
        this.context = context;
    }
}
