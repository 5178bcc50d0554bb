package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.utils.UIUtils;
import com.xk72.util.ObjectUtils;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A text field with a drop-down list of edit completion suggestions.
 */
public class JAutocompleteTextField extends JPanel {

  private DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>();
  private JComboBox<String> field = new JAutocompleteTextFieldClosure(this, this.model);
  private String[] options;
  /**
   * Read by the document listener and the combo box subclass; volatile so a write from one thread
   * is seen by the others.
   */
  volatile boolean filtering = false;

  public JAutocompleteTextField() {
    this(new String[0]);
  }

  public JAutocompleteTextField(final String[] options) {
    this.options = options;
    this.field.setEditable(true);
    ((JTextField)this.field.getEditor().getEditorComponent()).getDocument().addDocumentListener(
      new AutocompleteDocumentListener(this)
    );
    setLayout(new GridLayout(1, 1, 0, 0));
    add(this.field);
    // Fills the model with every option so the list is populated before any typing.
    filterOptions(null);
  }
  
  public Component getEditorComponent() {
    return this.field.getEditor().getEditorComponent();
  }

  public String getSelectedOption() {
    // If the typed text differs from the selection, fire the combo box's action so the edited text
    // is committed as the selected item before it is read.
    if (!ObjectUtils.equal(this.field.getEditor().getItem(), this.field.getSelectedItem())) {
      this.field.actionPerformed(new ActionEvent(this.field.getEditor(), 0, ""));
    }
    return (String) this.field.getSelectedItem();
  }

  public void setSelectedOption(final String item) {
    this.field.setSelectedItem(item);
  }

  public String[] getOptions() {
    return this.options;
  }

  public void setOptions(String[] options) {
    this.model.removeAllElements();
    // A null list is stored as empty so filterOptions can iterate without a null check.
    this.options = options == null ? new String[0] : options;
    filterOptions(null);
  }

  /**
   * Filters the list of available options by the given text. If the text is empty or exactly matches
   * an option in a case-insensitive manner, all options are shown; otherwise only the options that
   * contain the text.
   *
   * @param prefix The search text, or <code>null</code> for no filtering.
   */
  final void filterOptions(final String prefix) {
    // An exact case-insensitive match also shows everything, so picking an option does not shrink
    // the list to that single entry.
    boolean showAll = prefix == null || prefix.isEmpty();

    if (!showAll) {
      for (String s : this.options) {
        if (prefix.equalsIgnoreCase(s)) {
          showAll = true;
          break;
        }
      }
    }

    final List<String> valid = new ArrayList<>(this.options.length);
    for (final String option : this.options) {
      if (showAll || option.toLowerCase().contains(prefix.toLowerCase())) {
        valid.add(option);
      }
    }

    final int prevSize = this.model.getSize();

    if (valid.isEmpty()) {
      this.model.removeAllElements();
      return;
    }
    // Edits the model in place rather than rebuilding it, so existing rows keep their positions.
    // Example: model [a,b,c], valid [b,c] removes a, keeps b and c.
    int i = 0;
    for (final String s : valid) {
      boolean found = false;
      int j = i;
      while (!found && j < this.model.getSize()) {
        if (this.model.getElementAt(j).equals(s)) {
          // Remove the items before this one
          for (int k = j - 1; k >= i; k--) {
            this.model.removeElementAt(k);
          }
          found = true;
        }
        j++;
      }

      if (found) {
        // After removing the rows before the match, the match must sit at i; anything else means
        // the model is inconsistent.
        if (!this.model.getElementAt(i).equals(s)) {
          throw new IllegalStateException();
        }
      }
      else {
        this.model.insertElementAt(s, i);
      }
      i++;
    }
    // Rows past the last valid option no longer match and are dropped.
    while (i < this.model.getSize()) {
      this.model.removeElementAt(i);
    }

    if (this.model.getSize() != valid.size()) {
      throw new IllegalStateException();
    }

    // pad the list with blank entries up to the visible row count
    final int fixedListLen = Math.min(this.field.getMaximumRowCount(), this.options.length);
    if (i < fixedListLen) {
      for (int j = i; j < fixedListLen; j++) {
        this.model.addElement("");
      }
    }
    else if (UIUtils.isMacOs() && prevSize <= this.field.getMaximumRowCount()) {
      if (this.field.isPopupVisible()) {
        // On OS X, if the popup was showing and was not scrollable, hide and re-show it.
        this.field.setPopupVisible(false);
        this.field.setPopupVisible(true);
      }
    }

    // Opens the popup only when there is at least one match and the list fits without scrolling.
    if (i > 0 && i <= fixedListLen && isVisible()) {
      this.field.setPopupVisible(true);
    }
  }

}
