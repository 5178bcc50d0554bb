/*
 * Exports the root certificate and private key as a PKCS#12 file. actionPerformed shows a modal
 * dialog asking for a password and stops if the dialog is not confirmed or the password is empty.
 * It then opens a save dialog preset to a .p12 file and hands the choice to PkcsExportCallback
 * along with the password. savePKCS12 does the export through the SSL manager and reports every
 * failure as an IOException.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.gui.utils.FileChooserUtils;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.lib.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JPasswordField;

import org.bouncycastle.operator.OperatorCreationException;

public class ExportSSLCACertificateAction
   extends AbstractAction
{
   public ExportSSLCACertificateAction()
   {
      super("Export Charles Root Certificate and Private Key\u2026");
   }

   @Override
   public void actionPerformed(ActionEvent eventA)
   {
      MySettingsPanel panel = new MySettingsPanel();
      SettingsDialog dialog = new SettingsDialog(CharlesFrame.getMainFrame(), panel);

      dialog.setModal(true);
      dialog.setSaveConfig(false);

      // A false result from showAndWait ends the action before the password is read.
      if (!dialog.showAndWait())
         return;

      char[] password;
      // The password is read as a char array once the modal dialog has closed. An empty one is
      // refused, because the exported file must be protected by a password.
      if ((password = panel.passwordField.getPassword()).length == 0)
      {
         CharlesContext.getInstance().error("You cannot export the Root Certificate and key with an empty password.");
         return;
      }

      JFileChooser fc = FileChooserUtils.createFileChooser();

      ExtensionFileFilter p12Filter = new ExtensionFileFilter("p12", "PKCS#12 key file");

      fc.addChoosableFileFilter(p12Filter);
      fc.setFileFilter(p12Filter);
      // Only the p12 filter is offered, and the default name charles-ssl-proxying.p12 is placed in
      // the chooser's current directory.
      fc.setAcceptAllFileFilterUsed(false);
      fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      fc.setSelectedFile(new File(fc.getCurrentDirectory(), "charles-ssl-proxying.p12"));

      FileChooserUtils.showSaveDialog(fc, new PkcsExportCallback(this, p12Filter, password));
   }

   protected void savePKCS12(char[] passwordA, File fileA)
      throws IOException
   {
      try
      {
         // A false return means no root certificate was found, and it becomes an IOException with
         // that message.
         if (!CharlesContext.getInstance().getSSLManager().exportRootCertificate(passwordA, fileA))
            throw new IOException("Couldn\u2019t find the Charles Root Certificate.");
      }
      catch (UnrecoverableKeyException ex)
      {
         // Each of the five checked export exceptions maps to the same IOException message, so
         // callers handle only IOException.
         throw new IOException("Failed to extract the Charles Root Certificate details.");
      }
      catch (NoSuchAlgorithmException ex)
      {
         throw new IOException("Failed to extract the Charles Root Certificate details.");
      }
      catch (CertificateException ex)
      {
         throw new IOException("Failed to extract the Charles Root Certificate details.");
      }
      catch (KeyStoreException ex)
      {
         throw new IOException("Failed to extract the Charles Root Certificate details.");
      }
      catch (OperatorCreationException ex)
      {
         throw new IOException("Failed to extract the Charles Root Certificate details.");
      }
   }

   final class MySettingsPanel
      extends SettingsPanel
   {
      final JPasswordField passwordField;

      MySettingsPanel()
      {
         super("Export Certificate and Key");
         add(FormUtils.createMultilineLabel("Export the Charles Root Certificate and Private Key for importing into other Charles installations, so you can share the root certificate.\n\nPlease enter a password to protect the exported certificate and key."),
            "width 500lp!");
         add(passwordField = new JPasswordField());
      }

      /**
       * There is nothing to store here, so save always reports success. The password stays in
       * passwordField for actionPerformed to read.
       */
      @Override
      public final boolean save()
      {
         return true;
      }
   }
}
