/*
 * Settings tab for choosing a custom root certificate for SSL. The panel keeps a pending
 * rootCertificate, loaded from the proxy configuration at construction and changed through
 * setRootCertificate, for instance by the remove action; nothing is stored until save, which
 * deletes the previously stored certificate from the file store and certificate store as needed
 * and then stores the pending one.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.ssl.CertificateConfiguration;
import com.xk72.charles.ssl.CertificateStore;
import com.xk72.charles.ssl.CertificateStoreException;

import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class RootSSLCertificateSettingsPanel extends SettingsPanel {

	private final JLabel certificateName;
	private final JButton removeButton;
	/**
	 * Pending selection; null means the automatically generated root certificate is used.
	 */
	private CertificateConfiguration rootCertificate;

	RootSSLCertificateSettingsPanel() {
		super(CharlesContext.getInstance().getBundle().getString("settings.serverSSLCertificates.name"));
		setHelp(ctx.getBundle().getString("settings.serverSSLCertificates.help"));

		final CertificateStore certStore = ctx.getSSLManager().getCertificateStore();

		JPanel configPanel = new JPanel(new MigLayout("wrap, ins 0, fillx", "[fill]"));
		configPanel.add(FormUtils.wrappedTextArea(ctx.getBundle().getString("settings.serverSSLCertificates.blurb")));
		JPanel controlPanel = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0,hidemode 2", "[fill,grow][][][]"));
		configPanel.add(controlPanel);

		certificateName = new JLabel();
		controlPanel.add(certificateName, "wmin 10");
		controlPanel.add(new JButton(new ImportPemAction(RootSSLCertificateSettingsPanel.this, "Import PEM", certStore)));
		controlPanel.add(new JButton(new ImportP12Action(RootSSLCertificateSettingsPanel.this, "Import P12", certStore)));
		removeButton = new JButton(new RemoveCertificateAction(RootSSLCertificateSettingsPanel.this, "Remove"));
		controlPanel.add(removeButton);

		add(ImportCertificateHelper.createStorePanel(certStore, configPanel), "grow,push");

		final ProxyConfiguration config = ctx.getConfiguration().getProxyConfiguration();
		// Must come after certificateName and removeButton are assigned, because
		// setRootCertificate updates both.
		setRootCertificate(config.getSSLRootCertificate());
		configPanel.addComponentListener(new RootCertificateShownListener(RootSSLCertificateSettingsPanel.this, config));
	}

	final void setRootCertificate(CertificateConfiguration cert) {
		this.rootCertificate = cert;
		if (this.rootCertificate != null) {
			certificateName.setText(this.rootCertificate.getName());
			removeButton.setVisible(true);
		} else {
			certificateName.setText("Using automatically generated root certificate");
			removeButton.setVisible(false);
		}
	}

	@Override
	public boolean save() {
		final ProxyConfiguration config = ctx.getConfiguration().getProxyConfiguration();
		CertificateConfiguration currentCert = config.getSSLRootCertificate();
		// Comparison is by reference, so only a different object, including null, counts as a
		// change; an unchanged selection leaves both stores untouched.
		if (rootCertificate != currentCert) {
			// The root certificate has changed from the stored one
			if (currentCert != null) {
				// if the current certificate is in the file store, delete that
				if (currentCert.getFileAlias() != null) {
					ctx.getFileStore().remove(currentCert.getFileAlias());
				}
				// if the current certificate is in the certificate store, delete that
				if (currentCert.getStoreAlias() != null) {
					// A failure here does not stop the pending certificate from being stored
					// below.
					try {
						ctx.getSSLManager().getCertificateStore().removeCertificate(currentCert.getStoreAlias());
					} catch (CertificateStoreException cse) {
						// Ignore
					} catch (IOException ioe) {
						// Ignore
					}
				}
			}
			// Example: the stored certificate has a file alias and no store alias and the pending
			// one is null; the file entry is removed and the configuration then holds null, so the
			// generated certificate is used.
			config.setSSLRootCertificate(rootCertificate);
		}
		return true;
	}
}
