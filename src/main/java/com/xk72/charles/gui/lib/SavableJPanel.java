/*
 * Base panel for a document that holds a file, a dirty flag, a title and optional save, save-as
 * and close actions. switchActions copies whichever of those actions are set into the registry's
 * save, saveas and close entries. Changes to closed and selected first fire a vetoable change, so
 * a veto listener can stop them before the field changes and a property change is fired. Saving
 * goes through a file chooser that is created when first needed, and a SaveCallback; subclasses
 * supply saveToFile.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.actions.ActionRegistry;
import com.xk72.charles.gui.actions.ActionSwitchListener;
import com.xk72.charles.gui.utils.FileChooserUtils;
import com.xk72.util.FileNameParts;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SavableJPanel extends JPanel implements ActionSwitchListener, CharlesFileManager {
  private static Logger log = LoggerFactory.getLogger("com.xk72.charles.gui.lib.SavableJPanel");

  File file;

  private boolean dirty;

  private Action saveAction;
  private Action closeAction;

  private Action saveAsAction;

  private String title;

  private boolean closed;

  private boolean selected;

  private JFileChooser fileChooser;

  public SavableJPanel() {
    super();
    setLayout(new BorderLayout());
    addVetoableChangeListener(new SavableVetoListener(this));
  }

  public SavableJPanel(final String name) {
    this();
    setTitle(name);
  }

  @Override
  public void switchActions(final ActionRegistry registry) {
    // An action that is null leaves the matching registry entry as it was.
    final Action newSaveAction = getSaveAction();
    if (newSaveAction != null) {
      registry.getAction("save").setAction(newSaveAction);
    }
    final Action newSaveAsAction = getSaveAsAction();
    if (newSaveAsAction != null) {
      registry.getAction("saveas").setAction(newSaveAsAction);
    }
    final Action newCloseAction = getCloseAction();
    if (newCloseAction != null) {
      registry.getAction("close").setAction(newCloseAction);
    }
  }

  /**
   * Saves this document to a file.
   */
  protected boolean save(final boolean forceChooseFile) {
    // The current file's name, passed through stripExtension, is offered as the suggested name; it
    // is null when no file is set yet.
    final String suggestedName = (getFile() != null ? FileNameParts.stripExtension(getFile().getName()) : null);
    return FileChooserUtils.chooseAndSave(fileChooser(), suggestedName, new SaveCallback(this, forceChooseFile));
  }

  /**
   * Subclass hook that receives the chosen file and filter; by default it returns the file
   * unchanged.
   */
  protected File approveFile(final File file, final FileFilter fileFilter) {
    return file;
  }

  /**
   * Closes this document.
   */
  protected boolean close() {
    // By default closing has no other effect and returns true; subclasses override this to add
    // their own behaviour.
    return true;
  }

  protected boolean isPromptToSave() {
    return true;
  }

  protected boolean showDontShowPrompt() {
    return false;
  }

  protected void setPromptToSave(final boolean promptToSave) {
    throw new UnsupportedOperationException();
  }

  /**
   * The chooser is created on first use and then reused, so it keeps its current directory between
   * saves of this panel.
   */
  protected JFileChooser fileChooser() {
    if (this.fileChooser == null) {
      this.fileChooser = new JFileChooser();
    }
    return this.fileChooser;
  }

  protected abstract void saveToFile(final File file) throws IOException;

  public boolean isDirty() {
    return dirty;
  }

  public void setDirty(final boolean dirty) {
    this.dirty = dirty;
  }

  public Action getSaveAction() {
    return saveAction;
  }

  public void setSaveAction(final Action saveAction) {
    this.saveAction = saveAction;
  }

  public Action getCloseAction() {
    return closeAction;
  }

  public void setCloseAction(final Action closeAction) {
    this.closeAction = closeAction;
  }

  public File getFile() {
    return file;
  }

  public void setFile(final File file) {
    this.file = file;
  }

  public Action getSaveAsAction() {
    return saveAsAction;
  }

  public void setSaveAsAction(final Action saveAsAction) {
    this.saveAsAction = saveAsAction;
  }

  @Override
  public String getTitle() {
    return title;
  }

  public void setTitle(final String title) {
    String oldTitle = this.title;
    this.title = title;
    firePropertyChange("title", oldTitle, title);
  }

  public boolean isClosed() {
    return closed;
  }

  @Override
  public void setClosed(final boolean closed) throws PropertyVetoException {
    final boolean old = this.closed;
    // Boolean objects are passed because JComponent's fireVetoableChange takes Object values; if a
    // listener throws PropertyVetoException, the field and the property listeners stay untouched.
    fireVetoableChange("closed", old ? Boolean.TRUE : Boolean.FALSE, closed ? Boolean.TRUE : Boolean.FALSE);
    this.closed = closed;
    // JComponent's boolean firePropertyChange fires only when the old and new values differ.
    firePropertyChange("closed", old, closed);
  }

  public boolean isSelected() {
    return selected;
  }

  @Override
  public void setSelected(final boolean selected) throws PropertyVetoException {
    final boolean old = this.selected;
    fireVetoableChange("selected", old ? Boolean.TRUE : Boolean.FALSE, selected ? Boolean.TRUE : Boolean.FALSE);
    this.selected = selected;
    firePropertyChange("selected", old, selected);
  }

  @Override
  public Component getComponent() {
    return this;
  }

}
