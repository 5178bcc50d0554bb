/*
 * Runs the "ssl export" command after Main has built it from the arguments that follow "ssl" and
 * called setContext. parseSpec picks the export type from the file suffix and checks the password.
 * execute then either copies the PEM or CER file that SslManager already keeps, or asks SslManager
 * to write a password-protected PKCS#12 file. Any failure in the export comes back as a
 * CommandException.
 */
package com.xk72.charles.command;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ssl.SslManager;
import com.xk72.util.FileUtils;

import java.io.File;

/**
 * Handles "ssl export <file> [<password>]": writes the root certificate as PEM (.pem), as binary
 * DER (.cer), or with its private key as PKCS#12 protected by the password (.p12), as the file's
 * suffix says.
 */
public final class SSLCommand implements Command {

    /**
     * These are the three formats parseSpec can choose; PKCS12 is the only one carrying a
     * password.
     */
    enum SSLExportType {
        PEM, CER, PKCS12
    }

    private final String[] args;
    private CharlesContext context;

    public SSLCommand(String[] args) {
        this.args = args;
    }

    @Override
    public boolean execute() throws CommandException {
        // "ssl export a.p12" passes this check with two arguments, and parseSpec then rejects it
        // for the missing password.
        if (args.length < 2 || !"export".equals(args[0])) {
            System.err.println("Usage: ssl export <file.pem|file.cer> | <file.p12> <password>");
            return false;
        }
        // parseSpec runs before the context is used, so a bad suffix or missing password fails
        // without touching SslManager; setContext must already have been called.
        final SSLExportSpec spec = parseSpec();
        final SslManager sslManager = context.getSSLManager();
        final File file = new File(spec.getName());
        try {
            switch (spec.getExportType()) {
                case PEM:
                    FileUtils.copyFile(sslManager.getRootCertificatePemFile(), file);
                    break;
                case CER:
                    FileUtils.copyFile(sslManager.getRootCertificateCerFile(), file);
                    break;
                default:
                    // Only a PKCS12 spec reaches here, and parseSpec builds that only with
                    // args[2], so the password is present.
                    sslManager.exportRootCertificate(spec.getPassword().toCharArray(), file);
            }
        } catch (Exception e) {
            // Wrapping every failure lets Main's runCommand print the message and exit with status
            // 1.
            throw new CommandException("Failed to export the root certificate: " + e.getMessage());
        }
        System.out.println("Exported the root certificate to " + file);
        return true;
    }

    private SSLExportSpec parseSpec() throws CommandException {
        final String name = args[1];
        // The suffix test ignores case, so "Root.PEM" is a PEM export, while the name as typed
        // stays the output path.
        final String lower = name.toLowerCase();
        if (lower.endsWith(".pem")) {
            return new SSLExportSpec(name, SSLExportType.PEM);
        }
        if (lower.endsWith(".cer")) {
            return new SSLExportSpec(name, SSLExportType.CER);
        }
        if (lower.endsWith(".p12")) {
            // Exactly three arguments are required here, so a p12 export with extra trailing
            // arguments is refused; for PEM and CER, extra arguments are ignored.
            if (args.length != 3) {
                throw new CommandException("A PKCS#12 export needs a password");
            }
            return new SSLExportSpec(name, SSLExportType.PKCS12, args[2]);
        }
        // Any other suffix, such as ".crt", is rejected before anything is written.
        throw new CommandException("Unknown export file suffix: " + name);
    }

    @Override
    public void setContext(CharlesContext context) {
        this.context = context;
    }
}
