/*
 * Settings page that maps host/port locations to client certificates. The constructor loads the
 * stored entries into a table model and uses the form panel as the row editor. save rebuilds the
 * configuration list from the table rows and adds each newly loaded certificate to the certificate
 * store. It then deletes the file-store and certificate-store entries that the old configuration
 * referenced but no row still uses. A store failure while adding aborts the save before the
 * configuration is replaced.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration$ClientSSLCertificate;
import com.xk72.charles.gui.helper.TableHelper;
import com.xk72.charles.gui.lib.table.ObjectTableModel;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.ssl.CertificateStore;
import com.xk72.charles.ssl.CertificateStoreException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

public class ClientSSLCertificatesSettingsPanel extends SettingsPanel {
    /**
     * Holds the editable rows. save reads them back through getRows.
     */
    final ClientSSLCertificatesSettingsPanel$MyTableModel tableModel;

    public ClientSSLCertificatesSettingsPanel() {
        super(CharlesContext.getInstance().getBundle().getString("settings.clientSSLCertificates.name"));
        this.setHelp(this.ctx.getBundle().getString("settings.clientSSLCertificates.help"));
        ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration = this.ctx.getConfiguration().getClientSSLCertificatesConfiguration();
        CertificateStore store = this.ctx.getSSLManager().getCertificateStore();
        JPanel panel = new JPanel(new MigLayout("wrap, ins 0, fillx", "[fill]"));
        panel.add(FormUtils.createBlurb(this.ctx.getBundle().getString("settings.clientSSLCertificates.blurb")));
        this.tableModel = new ClientSSLCertificatesSettingsPanel$MyTableModel();
        TableHelper<ClientSSLCertificatesSettingsPanel$MyClientSSLCertificate> tableHelper = new TableHelper<ClientSSLCertificatesSettingsPanel$MyClientSSLCertificate>(new ObjectTableModel(this.tableModel));
        // Rows are edited in a fresh form panel created by this supplier, with this settings panel
        // as its parent component.
        tableHelper.setRowRemover(SettingsFormPanelTableRowEditor.create(() -> new ClientSSLCertificatesSettingsPanel$MyFormPanel(this)));
        tableHelper.setTableHeight(100);
        JTable table = tableHelper.getTable();
        TableCellRenderer renderer = table.getDefaultRenderer(String.class);
        // Wraps the table's existing String renderer instead of discarding it.
        table.setDefaultRenderer(String.class, new DefaultCellRendererWrapper(renderer));
        tableHelper.addTo(panel);
        this.add(ImportCertificateHelper.wrapPanel(store, panel), "grow,push");
        // The table is filled after it has been added to the layout, from the entries stored at
        // the time of construction.
        this.tableModel.setCertificates(clientSSLCertificatesConfiguration.getCertificates());
        panel.addComponentListener(new ClientCertificatesShownListener(this, clientSSLCertificatesConfiguration));
    }

    public void updateForm() {
    }

    @Override
    public boolean save() {
        try {
            ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration = this.ctx.getConfiguration().getClientSSLCertificatesConfiguration();
            // aliases still referenced by the edited rows are taken out again; the rest are deleted below
            Set<String> fileAliases = new HashSet<>();
            Set<String> storeAliases = new HashSet<>();
            // Entries without a certificate configuration hold no aliases to clean up.
            for (ClientSSLCertificatesConfiguration$ClientSSLCertificate existing : clientSSLCertificatesConfiguration.getCertificates()) {
                if (existing.getCertificate() == null) continue;
                if (existing.getCertificate().getFileAlias() != null) {
                    fileAliases.add(existing.getCertificate().getFileAlias());
                }
                if (existing.getCertificate().getStoreAlias() == null) continue;
                storeAliases.add(existing.getCertificate().getStoreAlias());
            }
            CertificateStore store = this.ctx.getSSLManager().getCertificateStore();
            List<ClientSSLCertificatesConfiguration$ClientSSLCertificate> certificates = new ArrayList<>();
            // Each row becomes a new configuration entry, so the enabled flag, location and
            // certificate are copied rather than the row object being stored.
            for (ClientSSLCertificatesSettingsPanel$MyClientSSLCertificate row : this.tableModel.getRows()) {
                ClientSSLCertificatesConfiguration$ClientSSLCertificate entry = new ClientSSLCertificatesConfiguration$ClientSSLCertificate();
                entry.setEnabled(row.isEnabled());
                entry.setLocation(row.getLocation());
                entry.setCertificate(row.getCertificate());
                if (row.getCertificate() != null) {
                    // Only rows with a freshly loaded certificate are added to the store. The
                    // alias returned by the store replaces the one on the row's certificate
                    // configuration, so the next step keeps that alias out of the deletion set.
                    if (row.getActualCert() != null) {
                        String string = store.addCertificate(row.getActualCert()).getAlias();
                        row.getCertificate().setStoreAlias(string);
                    }
                    // For example, if the old entries used store aliases a and b and the rows now
                    // use a plus a new import c, only b is left to remove.
                    if (row.getCertificate().getFileAlias() != null) {
                        fileAliases.remove(row.getCertificate().getFileAlias());
                    }
                    if (row.getCertificate().getStoreAlias() != null) {
                        storeAliases.remove(row.getCertificate().getStoreAlias());
                    }
                }
                certificates.add(entry);
            }
            // The new list is installed before anything is deleted. A failure while adding
            // certificates therefore leaves the old configuration and all its aliases untouched,
            // although certificates added earlier in the loop stay in the store.
            clientSSLCertificatesConfiguration.setCertificates(certificates);
            for (String string : fileAliases) {
                this.ctx.getFileStore().remove(string);
            }
            for (String string : storeAliases) {
                try {
                    this.ctx.getSSLManager().getCertificateStore().removeCertificate(string);
                }
                catch (CertificateStoreException | IOException ignored) {
                }
            }
            return true;
        }
        catch (CertificateStoreException | IOException e) {
            CharlesContext.getInstance().error("Failed to save certificates", e);
            return false;
        }
    }
}
