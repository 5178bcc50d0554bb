/*
 * Builds the form of the Advanced Repeat dialog and, on save, validates it, stores the values and
 * starts the run. The constructor fills the fields from the static defaults in
 * AdvancedRepeatAction, so each dialog opens with the values of the last successful save. save
 * reads every field through readIntField, writes the values back to those statics, configures the
 * action's repeater and calls runAll. A parse failure or a negative number shows an error and
 * returns false.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.model.Session;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

class AdvancedRepeatAction$MySettingsPanel extends SettingsPanel {

  private final JTextField iterations = new JTextField();
  private final JTextField concurrency = new JTextField();
  private final JTextField minRequestDelay = new JTextField();
  final JTextField maxRequestDelay = new JTextField();
  private final JTextField minRepeatDelay = new JTextField();
  final JTextField maxRepeatDelay = new JTextField();
private final JCheckBox newSession = new JCheckBox("Show results in a new Session");
  private final boolean isMultipleRequests;
  final AdvancedRepeatAction action;

  AdvancedRepeatAction$MySettingsPanel(AdvancedRepeatAction repeatAction) {
    super("Advanced Repeat");

    this.action = repeatAction;
    final int size = action.repeater.getTransactionCount();
    isMultipleRequests = size > 1;

    iterations.setText("" + AdvancedRepeatAction.iterations);
    concurrency.setText("" + AdvancedRepeatAction.concurrency);
    minRequestDelay.setText("" + AdvancedRepeatAction.minRequestDelay);
    maxRequestDelay.setText("" + AdvancedRepeatAction.maxRequestDelay);
    minRepeatDelay.setText("" + AdvancedRepeatAction.minRepeatDelay);
    maxRepeatDelay.setText("" + AdvancedRepeatAction.maxRepeatDelay);
    newSession.setSelected(AdvancedRepeatAction.newSession);

    final JTextArea concurrencyNote = FormUtils.createNote("Charles will create a new connection for each concurrent iteration, so using a high Concurrency will cause a large number of simultaneous connections to be established.");
    // The note starts visible only when the remembered concurrency is 10 or more.
    concurrencyNote.setVisible(AdvancedRepeatAction.concurrency >= 10);
    concurrency.getDocument().addDocumentListener(new RepeatDelayFieldListener(this, concurrencyNote));

    final JPanel inPanel = new JPanel(FormUtils.createLayout("hidemode 1"));

    inPanel.add(new JLabel("Source:"));
    inPanel.add(new JLabel(size + (isMultipleRequests ? " requests" : " request")));

    inPanel.add(new JLabel("Iterations:"));
    inPanel.add(iterations, "width 100lp!");
    inPanel.add(new JLabel("Concurrency:"), "gap i");
    inPanel.add(concurrency, "width 100lp!");
    inPanel.add(concurrencyNote, "skip");

    inPanel.add(newSession, "skip");

    JLabel toRequestDelay = new JLabel("to");
    JLabel toRepeatDelay = new JLabel("to");

    // The intra-request delay fields are added only when there is more than one request. With a
    // single request they stay off the form, and save sends 0 for both.
    if (isMultipleRequests) {
      inPanel.add(new JLabel("Intra-Request delay (ms):"), "gap i, label");
      inPanel.add(minRequestDelay, "width 100lp!, split");
      inPanel.add(toRequestDelay);
      inPanel.add(maxRequestDelay, "width 100lp!, wrap");
    }

    inPanel.add(new JLabel("Repeat delay (ms):"), "gap i, label");
    inPanel.add(minRepeatDelay, "width 100lp!, split");
    inPanel.add(toRepeatDelay);
    inPanel.add(maxRepeatDelay, "width 100lp!, wrap");

    // Use ranges starts ticked when a stored maximum is positive, and the request maximum counts
    // only with several requests. Example: one request with maxRequestDelay 500 and maxRepeatDelay
    // 0 gives an unticked box and hidden max fields.
    final boolean isRepeatDelayRange = AdvancedRepeatAction.maxRepeatDelay > 0 || (isMultipleRequests && AdvancedRepeatAction.maxRequestDelay > 0);
    final JCheckBox checkBox = new JCheckBox("Use ranges");
    checkBox.setSelected(isRepeatDelayRange);
    toRequestDelay.setVisible(isRepeatDelayRange);
    maxRequestDelay.setVisible(isRepeatDelayRange);
    toRepeatDelay.setVisible(isRepeatDelayRange);
    maxRepeatDelay.setVisible(isRepeatDelayRange);

    inPanel.add(checkBox, "skip, span");
    checkBox.addItemListener(new ToggleVisibilityListener(this, toRequestDelay, toRepeatDelay));

    add(inPanel);
  }

  @Override
  public boolean save() {
    try {
      final int iterations = readIntField(this.iterations);
      final int concurrency = readIntField(this.concurrency);
      final int minRequestDelay = readIntField(this.minRequestDelay);
      final int maxRequestDelay = readIntField(this.maxRequestDelay);
      final int minRepeatDelay = readIntField(this.minRepeatDelay);
      final int maxRepeatDelay = readIntField(this.maxRepeatDelay);

      // Zero or negative iterations or concurrency return false without a message. Negatives
      // already failed in readIntField, so this catches 0 and empty fields, which read as 0.
      if (iterations <= 0 || concurrency <= 0) {
        return false;
      }

      AdvancedRepeatAction.iterations = iterations;
      AdvancedRepeatAction.concurrency = concurrency;
      AdvancedRepeatAction.minRequestDelay = minRequestDelay;
      AdvancedRepeatAction.maxRequestDelay = maxRequestDelay;
      AdvancedRepeatAction.minRepeatDelay = minRepeatDelay;
      AdvancedRepeatAction.maxRepeatDelay = maxRepeatDelay;
      AdvancedRepeatAction.newSession = newSession.isSelected();

      action.repeater.setIterations(iterations);
      action.repeater.setThreadCount(concurrency);
      // With a single request the intra-request fields are not on the form, so their parsed values
      // are replaced by 0.
      action.repeater.setTransactionDelayMin(isMultipleRequests ? minRequestDelay : 0);
      action.repeater.setTransactionDelayMax(isMultipleRequests ? maxRequestDelay : 0);
      action.repeater.setIterationDelayMin(minRepeatDelay);
      action.repeater.setIterationDelayMax(maxRepeatDelay);

      // When the box is ticked the repeater records into the file manager's current session;
      // otherwise no recording session is set here.
      if (newSession.isSelected()) {
        final Session session = CharlesContext.getInstance().getFileManager().getCurrentSession();
        action.repeater.setRecordingSession(session);
      }

      // runAll comes last so the run sees every setting applied above.
      action.repeater.runAll();

      return true;
    } catch (NumberFormatException e) {
      // This covers both unparsable text and the negative-value exception from readIntField. The
      // message gives the user the reason, and the dialog title is the action name.
      ExtendedJOptionPane.showMessage(this, "Invalid input: " + e.getMessage(), (String) action.getValue(AbstractAction.NAME), JOptionPane.ERROR_MESSAGE);
    }
    return false;
  }

  /**
   * Returns 0 for a hidden field or empty text, returns the parsed value when it is 0 or more, and
   * throws NumberFormatException otherwise. Examples: a hidden max field gives 0; "250" gives 250;
   * "-5" throws with the message Negative value: -5; "abc" throws from parseInt.
   */
  private static int readIntField(JTextField field) {
    if (field.isVisible()) {
      String text = field.getText();
      if (text != null && !text.isEmpty()) {
        int delay = Integer.parseInt(text);
        if (delay >= 0) {
          return delay;
        } else {
          throw new NumberFormatException("Negative value: " + text);
        }
      }
    }
    return 0;
  }
}
