/*
 * A settings panel for the access control configuration: a table of allowed IP ranges with an
 * explanatory title, and a checkbox that controls whether unauthorized connections prompt the
 * user. The import/export base class asks for the current or a new configuration, fills the panel
 * from it with setPanelConfiguration, and writes it back with getPanelConfiguration. After an
 * update, the proxy reloads its configuration so the new ranges take effect.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.AccessControlConfiguration;
import com.xk72.charles.gui.helper.TableHelper;
import com.xk72.util.ObjectUtils;

import javax.swing.JCheckBox;

public class ACLSettingsPanel extends AbstractImportExportSettingsPanel<AccessControlConfiguration> {
   private final JCheckBox warn;
   
   /**
    * Holds the editable IP range rows; its contents pass to and from AccessControlConfiguration in
    * the two configuration methods below.
    */
   private final ACLSettingsPanel$ACLTableModel aclTableModel = new ACLSettingsPanel$ACLTableModel(this);

   public ACLSettingsPanel() {
      super("Access Control");
      
      TableHelper th;
      (th = new TableHelper(aclTableModel)).setExtraButtonCount(0);
      th.getTable().setShowGrid(true);
      th.setTitle("This access control list determines who can use this Charles instance. " +
                  "The localhost (this machine) is always included. The default access control list is empty, " +
                  "meaning that no one can use Charles except from this computer.\n\n" +
                  "If you would like to enable other machines to connect to this Charles instance enter IP addresses below, " +
                  "eg. 192.168.2.35 or fe80::7751:8349:cfe2:d2cc. " +
                  "You can also specify subnets, eg. 192.168.2.0/24 or fc00::/64." +
                  "" +
                  "To allow anyone to access Charles enter 0.0.0.0/0 for IPv4 connections and ::/0 for IPv6.");
      th.addTo(this);
      
      warn = new JCheckBox("Prompt to allow unauthorized connections");
      add(warn);
   }
   
   protected AccessControlConfiguration getConfiguration() {
      return ctx.getConfiguration().getAccessControlConfiguration();
   }

   protected AccessControlConfiguration newConfiguration() {
      return new AccessControlConfiguration();
   }

   protected void getPanelConfiguration(AccessControlConfiguration acc) {
      acc.setWarn(warn.isSelected());
      // The table rows become the configuration's IP ranges, replacing the old list.
      acc.setIpRanges(aclTableModel.getRows());
   }

   protected void setPanelConfiguration(AccessControlConfiguration acc) {
      warn.setSelected(acc.isWarn());
      aclTableModel.setRows(ObjectUtils.copy(acc.getIpRanges()));
   }
   
   protected void configurationUpdated() {
      // The proxy keeps using the previous access rules until it reloads here.
      ctx.getProxyManager().reloadConfiguration();
   }
}
