/*
 * Form for editing one client certificate row, made of a host/port location and a certificate.
 * setValue copies the row's location, certificate configuration and loaded certificate into the
 * form and the label. updateCertificate replaces the pending certificate. preSave rejects a form
 * with no certificate, and save writes the pending values back into the same row object. The row
 * is edited in place, so setValue must run before save, and nothing reaches the row until save.
 */
package com.xk72.charles.gui.settings;

import com.xk72.cert.ActualCertificate;
import com.xk72.charles.gui.helper.LocationPanel;
import com.xk72.charles.gui.helper.LocationsTableHelper$Mode;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.ssl.CertificateConfiguration;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class ClientSSLCertificatesSettingsPanel$MyFormPanel extends AbstractSettingsFormPanel<ClientSSLCertificatesSettingsPanel$MyClientSSLCertificate> {
    private final LocationPanel source;
    private final JLabel certificateName;
    /**
     * Row passed to setValue. save mutates this object, and getValue returns it unchanged.
     */
    private ClientSSLCertificatesSettingsPanel$MyClientSSLCertificate value;
    /**
     * Pending certificate configuration. null means none is chosen, which preSave rejects.
     */
    private CertificateConfiguration certificate;
    /**
     * Pending loaded certificate, handed to the row in save so the settings panel can add it to
     * the certificate store.
     */
    private ActualCertificate actualCert;

    ClientSSLCertificatesSettingsPanel$MyFormPanel(Component component) {
        super("Edit Client SSL Certificate", component);
        this.setHelp(this.ctx.getBundle().getString("settings.clientSSLCertificates.editor.help"));
        this.source = new LocationPanel(null, LocationsTableHelper$Mode.HOST_PORT);
        this.add(this.source.getComponent());
        this.certificateName = new JLabel();
        // One row with three columns. The name label fills and grows, and the two import buttons
        // take their natural width.
        JPanel panel = new JPanel(new MigLayout("wrap,fill", "[fill,grow][][]"));
        panel.add(this.certificateName);
        panel.add(new JButton(new ClientSSLCertificatesSettingsPanel$MyFormPanel$1(this, "Import PEM")), "wmin button");
        panel.add(new JButton(new ClientSSLCertificatesSettingsPanel$MyFormPanel$2(this, "Import P12")), "wmin button");
        this.add(panel);
        String string = this.ctx.getBundle().getString("settings.clientSSLCertificates.editor.blurb");
        // The blurb is optional: a missing or empty bundle string adds nothing.
        if (string != null && string.length() > 0) {
            this.add(FormUtils.createFormBlurb(string), "span,left,growx");
        }
    }

    /**
     * A non-null certificate is wrapped in a new configuration whose name goes on the label. null
     * clears both pending fields and shows the placeholder text.
     */
    final void updateCertificate(ActualCertificate actualCertificate) {
        this.actualCert = actualCertificate;
        if (actualCertificate != null) {
            CertificateConfiguration certificateConfiguration = new CertificateConfiguration(actualCertificate);
            this.certificate = certificateConfiguration;
            this.certificateName.setText(certificateConfiguration.getName());
        } else {
            this.certificate = null;
            this.certificateName.setText("No Certificate");
        }
    }

    @Override
    public void setValue(ClientSSLCertificatesSettingsPanel$MyClientSSLCertificate value) {
        this.value = value;
        // Only the form's own fields are copied here, so cancelling leaves the row as it was.
        this.certificate = this.value.getCertificate();
        this.actualCert = this.value.getActualCert();
        this.source.setLocation(this.value.getLocation());
        this.certificateName.setText(this.value.getCertificate() != null ? this.value.getCertificate().getName() : "No Certificate");
    }

    @Override
    public ClientSSLCertificatesSettingsPanel$MyClientSSLCertificate getValue() {
        return this.value;
    }

    @Override
    public boolean preSave() throws SettingsException {
        // Checked before the parent's preSave, so a missing certificate raises an error whatever
        // the parent would decide.
        if (this.certificate == null) {
            throw new SettingsException("No certificate selected");
        }
        return super.preSave();
    }

    @Override
    public boolean save() {
        // Writes into the object from setValue, so the table row itself changes. The method never
        // reports failure.
        this.value.setLocation(this.source.getLocation());
        this.value.setCertificate(this.certificate);
        this.value.setActualCert(this.actualCert);
        return true;
    }
}
