/*
 * Implements the "ssl client-certs" command that adds, removes, enables, disables, lists and
 * clears client SSL certificates tied to a host location. execute dispatches on the first
 * argument. For add, it picks a PKCS#12 or PEM importer by file suffix. Both importers register
 * the certificate in the SSL manager's certificate store through addCertificate and append an
 * enabled entry to the client certificate configuration. Changes are made on the list returned by
 * getCertificates and then written with context.saveConfig. setContext must be called before
 * execute, since nearly every branch reads the context.
 */
package com.xk72.charles.command;

import com.xk72.certificate.ActualCertificate;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration.ClientSSLCertificate;
import com.xk72.charles.ssl.CertificateConfiguration;
import com.xk72.charles.ssl.CertificateStoreException;
import com.xk72.charles.ssl.CertificateStoreLockedException;
import com.xk72.charles.ssl.CertificateStorePasswordException;
import com.xk72.charles.ssl.CertificateStoreUninitialisedException;
import com.xk72.charles.ssl.ClientCertificateLoader;
import com.xk72.charles.ssl.ContentRange;
import com.xk72.charles.ssl.PKCS12CertificateLoaderException;
import com.xk72.common.net.Location;
import com.xk72.util.StreamUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Command to manage client SSL certificates
 */
public final class SSLClientCertificateCommand implements Command {
	/**
	 * Set through setContext and null until then, so any branch that reads it fails if execute
	 * runs first.
	 */
	private CharlesContext context;
	/**
	 * Command-line words after "ssl client-certs": index 0 is the subcommand and index 1 the
	 * location. For add, index 2 is the certificate file and index 3 the password or key file.
	 */
	private final String[] args;

	public SSLClientCertificateCommand(String[] args) {
		this.args = args;
	}

	@Override
	public final boolean execute() throws CommandException {
		// Usage errors return false rather than throwing; exceptions are kept for failures during
		// import.
		if (args.length == 0) {
			printUsage();
			return false;
		}

		final String command = args[0];
		if ("add".equals(command)) {
			// Both add forms take exactly four words, e.g. "add example.com:8443 client.p12
			// secret" or "add example.com client.pem key.pem".
			if (args.length != 4) {
				printUsage();
				return false;
			}
			final File certFile = new File(args[2]);
			// The suffix test is case-insensitive, so "Client.P12" goes to the PKCS#12 importer; a
			// name ending in neither suffix is an error.
			if (certFile.getName().toLowerCase().endsWith(".p12")) {
				return importPkcs12(certFile);
			}
			if (certFile.getName().toLowerCase().endsWith(".pem")) {
				return importPem(certFile);
			}
			throw new CommandException("Unknown certificate file suffix: " + certFile.getName());
		}

		if ("remove".equals(command)) {
			if (args.length != 2) {
				printUsage();
				return false;
			}
			final Location location = Location.parseURL(args[1]);
			final List<ClientSSLCertificate> certificates = context.getConfiguration().getClientSSLCertificatesConfiguration().getCertificates();
			// Every entry whose location equals the parsed one is matched, so duplicates added for
			// the same host are all removed at once.
			final List<ClientSSLCertificate> matching = certificates.stream()
					.filter(certificate -> location.equals(certificate.getLocation()))
					.collect(Collectors.toList());
			if (!matching.isEmpty()) {
				// Matches leave the configuration list and their stored key material is deleted
				// before the configuration is saved.
				certificates.removeAll(matching);
				deleteCertificateFiles(matching);
				System.out.println("Removed certificate(s) matching " + location);
				context.saveConfig();
				return true;
			}
			System.err.println("No matching certificates found");
			return false;
		}

		if ("enable".equals(command)) {
			return setCertificatesEnabled(true);
		}

		if ("disable".equals(command)) {
			return setCertificatesEnabled(false);
		}

		if ("list".equals(command)) {
			return listCertificates();
		}

		if ("clear".equals(command)) {
			// Deletion has to run before the list is cleared, because deleteCertificateFiles reads
			// the aliases from those same entries.
			deleteCertificateFiles(context.getConfiguration().getClientSSLCertificatesConfiguration().getCertificates());
			context.getConfiguration().getClientSSLCertificatesConfiguration().getCertificates().clear();
			context.saveConfig();
			System.out.println("Cleared all client certificates");
			return true;
		}

		System.err.println("Unsupported command: " + command);
		return false;
	}

	private static void printUsage() {
		System.err.println("Usage: ssl client-certs <command>");
		System.err.println();
		System.err.println("Commands: add, remove, enable, disable, list, clear");
		System.err.println();
		System.err.println("Add a certificate");
		System.err.println(" ssl client-certs add <host>[:port] <file.p12> <password>");
		System.err.println(" ssl client-certs add <host>[:port] <cert.pem> <key.pem>");
		System.err.println();
		System.err.println("Remove certificate");
		System.err.println(" ssl client-certs remove <host>[:port]");
		System.err.println();
		System.err.println("Enable / disable certificate");
		System.err.println(" ssl client-certs enable <host>[:port]");
		System.err.println(" ssl client-certs disable <host>[:port]");
	}

	/**
	 * Reads one or more X.509 certificates from the certificate file and treats the first as the
	 * leaf. The private key text is parsed with that certificate's public key algorithm, so an RSA
	 * certificate expects an RSA key. The key and the full chain are wrapped in an
	 * ActualCertificate and handed to addCertificate.
	 */
	private boolean importPem(File certFile) throws CommandException {
		final String locString = args[1];
		final File keyFile = new File(args[3]);

		// The key file's suffix is checked here because execute only checked the certificate
		// file's suffix.
		if (!keyFile.getName().toLowerCase().endsWith(".pem")) {
			throw new CommandException("Unknown private key file suffix: " + keyFile.getName());
		}

		if (!certFile.exists()) {
			throw new CertificateNotFoundCommandException("Certificate file not found: " + certFile);
		}

		if (!keyFile.exists()) {
			throw new CertificateNotFoundCommandException("Key file not found: " + keyFile);
		}

		final X509Certificate[] certificates;
		try (InputStream is = new BufferedInputStream(new FileInputStream(certFile))) {
			certificates = ContentRange.readCertificates(is);
			if (certificates.length == 0) {
				throw new CommandException("No certificates found: " + certFile);
			}
		} catch (FileNotFoundException ex) {
			throw new CertificateNotFoundCommandException("Certificate file not found: " + ex.getMessage());
		} catch (CertificateException ex) {
			throw new InvalidCertificateCommandException(ex.getMessage());
		} catch (IOException ex) {
			throw new CommandException("Failed to load certificate: " + ex.getMessage());
		}

		PrivateKey privateKey;
		try (InputStream is = new BufferedInputStream(new FileInputStream(keyFile))) {
			final Certificate primaryCert = certificates[0];
			// The PEM key is read whole as US-ASCII text before parsing.
			final String keyData = StreamUtils.readString(is, StandardCharsets.US_ASCII);
			final String algorithm = primaryCert.getPublicKey().getAlgorithm();
			privateKey = ContentRange.parsePrivateKey(keyData, algorithm);
		} catch (GeneralSecurityException ex) {
			throw new CommandException("Failed to load private key: " + ex.getMessage());
		} catch (FileNotFoundException ex) {
			throw new CertificateNotFoundCommandException("Private key file not found: " + ex.getMessage());
		} catch (IOException ex) {
			throw new CommandException("Failed to load private key: " + ex.getMessage());
		}

		try {
			final ActualCertificate actualCertificate =
					new ActualCertificate("imported", certificates[0], privateKey, certificates);

			ClientSSLCertificate printCertificate;
			// The IO failure is wrapped here so the outer catches deal only with certificate store
			// errors.
			try {
				printCertificate = addCertificate(actualCertificate, locString);
			} catch (IOException ex) {
				throw new CommandException("Failed to access the certificate store due to an IO error: " + ex.getMessage());
			}

			context.saveConfig();

			System.out.println("Imported certificate " + printCertificate.getCertificate().getName() + " for " + printCertificate.getLocation());
			return true;
		} catch (CertificateStoreLockedException ex) {
			throw new CertificateStoreLockedCommandException("""
					The certificate store is locked with a password that is not saved.
					Please provide the Charles Secure Store password in the CHARLES_SECURE_STORE_PASSWORD environment variable.""");
		} catch (CertificateStoreUninitialisedException ex) {
			throw new NoCertificateStoreCommandException(ex.getMessage());
		} catch (CertificateStorePasswordException ex) {
			throw new InvalidPasswordCommandException(ex.getMessage());
		} catch (CertificateStoreException ex) {
			throw new CommandException(ex.getMessage());
		}
	}

	/**
	 * The command-line password is combined with the context's password store into a provider that
	 * ClientCertificateLoader uses to open the file. A null result is read as a wrong password and
	 * an empty collection as a file with no certificates. Otherwise only the first certificate in
	 * the collection's iteration order is added.
	 */
	private boolean importPkcs12(File certFile) throws CommandException {
		final String locString = args[1];
		final String passwordText = args[3];

		if (!certFile.exists()) {
			throw new CertificateNotFoundCommandException("Certificate file not found: " + certFile);
		}

		final com.xk72.charles.security.SecurePasswordProvider passwordProvider =
				new com.xk72.charles.security.SecurePasswordProvider(
						context.getPasswordStore(),
						new com.xk72.charles.security.Password(passwordText.toCharArray())
				);

		final ClientCertificateLoader certificateLoader = new ClientCertificateLoader(passwordProvider);

		try {
			final Collection<ActualCertificate> certificates = certificateLoader.loadCertificates(certFile, "import an SSL certificate");
			if (certificates == null) {
				throw new InvalidPasswordCommandException("File could not be opened, please check the password and try again.");
			}
			if (certificates.size() <= 0) {
				throw new CommandException("No certificates found: " + certFile);
			}

			final ClientSSLCertificate printCertificate = addCertificate(certificates.iterator().next(), locString);

			context.saveConfig();

			System.out.println("Imported certificate " + printCertificate.getCertificate().getName() + " for " + printCertificate.getLocation());
			return true;
		} catch (PKCS12CertificateLoaderException ex) {
			throw new InvalidPasswordCommandException("Failed to load certificate: " + ex.getMessage());
		} catch (CertificateStoreLockedException ex) {
			throw new CertificateStoreLockedCommandException("""
					The certificate store is locked with a password that is not saved.
					Please provide the Charles Secure Store password in the CHARLES_SECURE_STORE_PASSWORD environment variable.""");
		} catch (CertificateStoreUninitialisedException ex) {
			throw new NoCertificateStoreCommandException(ex.getMessage());
		} catch (CertificateStorePasswordException ex) {
			throw new InvalidPasswordCommandException(ex.getMessage());
		} catch (CertificateStoreException ex) {
			throw new CommandException(ex.getMessage());
		} catch (IOException ex) {
			throw new CommandException("Failed to access the certificate store due to an IO error: " + ex.getMessage());
		}
	}

	/**
	 * The certificate returned by the store's addCertificate replaces the argument before it is
	 * wrapped in a CertificateConfiguration. The new entry starts enabled and is appended without
	 * checking for an existing entry at the same location, so repeated adds create duplicates.
	 * Saving the configuration is left to the caller.
	 */
	private ClientSSLCertificate addCertificate(ActualCertificate actualCertificate, String locationString)
			throws CertificateStoreException, IOException {
		actualCertificate = context.getSSLManager().getCertificateStore().addCertificate(actualCertificate);

		final CertificateConfiguration cc = new CertificateConfiguration(actualCertificate);

		final ClientSSLCertificate printCertificate = new ClientSSLCertificate();
		printCertificate.setEnabled(true);
		printCertificate.setLocation(Location.parseURL(locationString));
		printCertificate.setCertificate(cc);

		final ClientSSLCertificatesConfiguration configuration = context.getConfiguration().getClientSSLCertificatesConfiguration();
		configuration.getCertificates().add(printCertificate);
		return printCertificate;
	}

	/**
	 * Entries with no certificate configuration are skipped. Otherwise the file alias is removed
	 * from the file store and the store alias from the certificate store, each only when set.
	 * Store errors are swallowed so one failure does not stop the rest of the list.
	 */
	private void deleteCertificateFiles(List<ClientSSLCertificate> certificates) {
		for (final ClientSSLCertificate certificate : certificates) {
			@Nullable final CertificateConfiguration cc = certificate.getCertificate();
			if (cc == null) {
				continue;
			}
			if (cc.getFileAlias() != null) {
				context.getFileStore().remove(cc.getFileAlias());
			}
			if (cc.getStoreAlias() != null) {
				try {
					context.getSSLManager().getCertificateStore().removeCertificate(cc.getStoreAlias());
				} catch (IOException | CertificateStoreException ex) {
					// Don't care
				}
			}
		}
	}

	private boolean setCertificatesEnabled(boolean enable) {
		if (args.length != 2) {
			printUsage();
			return false;
		}

		final Location location = Location.parseURL(args[1]);

		final ClientSSLCertificatesConfiguration configuration = context.getConfiguration().getClientSSLCertificatesConfiguration();
		final List<ClientSSLCertificate> certificates = configuration.getCertificates();

		// A counter object is needed because the lambda cannot assign to a local variable. For
		// example, two entries for example.com:8443 give "Enabled 2 certificate(s)".
		final AtomicInteger atomicInteger = new AtomicInteger();
		certificates.forEach((ClientSSLCertificate certificate) -> {
			if (location.equals(certificate.getLocation())) {
				certificate.setEnabled(enable);
				atomicInteger.incrementAndGet();
			}
		});

		// The configuration is saved only when at least one entry changed; with no match nothing
		// is written and false is returned.
		if (atomicInteger.get() > 0) {
			if (enable) {
				System.out.println("Enabled " + atomicInteger.get() + " certificate(s) matching " + location);
			} else {
				System.out.println("Disabled " + atomicInteger.get() + " certificate(s) matching " + location);
			}

			context.saveConfig();
			return true;
		} else {
			System.err.println("No matching certificates found");
			return false;
		}
	}

	private boolean listCertificates() {
		// Prints one tab-separated line per entry: location, certificate name (or "<Missing>" when
		// no certificate configuration is attached) and state. An empty list prints nothing and
		// still returns true.
		for (final ClientSSLCertificate certificate : context.getConfiguration().getClientSSLCertificatesConfiguration().getCertificates()) {
			System.out.println(String.format("%s\t%s\t%s",
					certificate.getLocation(),
					certificate.getCertificate() != null ? certificate.getCertificate().getName() : "<Missing>",
					certificate.isEnabled() ? "Enabled" : "Disabled"));
		}
		return true;
	}

	@Override
	public final void setContext(CharlesContext charlesContext) {
		this.context = charlesContext;
	}

}
