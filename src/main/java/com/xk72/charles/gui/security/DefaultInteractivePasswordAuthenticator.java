/*
 * Asks the user for a password through a settings-style dialog placed over the main window, in
 * either an unlock mode (ASK) or a create mode (CREATE). requestPassword builds a
 * PasswordPromptPanel and shows it. Once the dialog returns, it reads the typed password and the
 * optional remember checkbox straight from the panel's fields. In CREATE mode the panel's preSave
 * throws SettingsException when the two entries differ. A ticked remember box is confirmed through
 * a second warning dialog before it counts.
 */
package com.xk72.charles.gui.security;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.settings.SettingsDialog.SubSettingsDialog;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.security.PasswordAuthenticator;
import com.xk72.charles.security.PasswordAuthenticator.Mode;
import com.xk72.charles.security.PasswordCredentials;
import com.xk72.charles.security.PasswordPrompt;

import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.eclipse.jdt.annotation.Nullable;

public final class DefaultInteractivePasswordAuthenticator implements PasswordAuthenticator {

	@Override
	@Nullable
	public final PasswordCredentials requestPassword(final String purpose, 
		final Mode mode, 
		final int failedAttempts,
		final PasswordPrompt passwordPrompt) {
		final PasswordPromptPanel passwordPromptPanel = new PasswordPromptPanel(mode, failedAttempts, passwordPrompt);
        // With no main frame the dialog is created with a null owner and nothing is brought to
        // front.
        final CharlesFrame f = CharlesFrame.getInstance();
        if (f != null)
            f.bringToFront();
        final SubSettingsDialog prompt = SubSettingsDialog.create(
			f != null ? f.getTopMostOwnedWindow() : null,
			passwordPromptPanel.getTitle(), passwordPromptPanel);
		if (mode == Mode.CREATE) {
			prompt.setSaveLabel("Create");
			prompt.setCancelLabel("Cancel");
		} else {
			prompt.setSaveLabel("Unlock");
			prompt.setCancelLabel("Cancel");
		}
		// Returns null without reading any field when showAndWait reports false.
		if (!prompt.showAndWait())
			return null;

		final char[] password = passwordPromptPanel.passwordField.getPassword();
		if (password == null)
			return null;
		boolean remembered = false;
		// The checkbox exists only when the prompt is rememberable, hence the null check; without
		// it the password is never remembered.
		if (passwordPromptPanel.rememberPassword != null)
			remembered = passwordPromptPanel.rememberPassword.isSelected();
		if (remembered) {
			final int remember = CharlesContext.getInstance().options("Remember Password", 
					"Charles stores passwords in a secure container "
					+ "that is difficult, but not impossible to crack. Please don\u2019t remember sensitive passwords.",
				"Remember Password",
				2,
				new String[] { "Remember", "Don\u2019t Remember" },
				"Remember");
			// Any answer other than JOptionPane.YES_OPTION clears the remember flag the user
			// ticked.
			remembered = remember == JOptionPane.YES_OPTION;
		}
		return new PasswordCredentials(password, remembered, false, true);
	}

	private static class PasswordPromptPanel extends SettingsPanel {

		final JPasswordField passwordField;
		private final JPasswordField validateField; // Nullable
		final JCheckBox rememberPassword; // Nullable
		
		PasswordPromptPanel(final Mode mode, final int failedAttempts, final PasswordPrompt passwordPrompt) {
			super(passwordPrompt.getTitle());
			final String message = passwordPrompt.getMessage();
			if (message != null)
				add(FormUtils.createMessageLabel(message));

			// Any earlier failed attempt adds a retry notice above the password field.
			if (failedAttempts > 0) {
				add(FormUtils.createMessageLabel("Incorrect password. Please try again."));
			}

			add(new JLabel("Password: "));
			passwordField = new JPasswordField();
			add(passwordField);

			// Only CREATE asks for confirmation; otherwise validateField stays null, which preSave
			// uses to skip the comparison.
			if (mode == Mode.CREATE) {
				add(new JLabel("Confirm password: "));
				validateField = new JPasswordField();
				add(validateField);
			} else
				validateField = null;

			if (passwordPrompt.isRememberable()) {
				rememberPassword = new JCheckBox("Remember password");
				add(rememberPassword);
			} else
				rememberPassword = null;
		}

		@Override
		public boolean preSave() throws SettingsException {
			// Arrays.equals compares the two char arrays by content; on mismatch the first field's
			// text is selected and focused so it can be retyped at once.
			if (validateField != null && !Arrays.equals(passwordField.getPassword(), validateField.getPassword())) {
				passwordField.selectAll();
				passwordField.requestFocusInWindow();
				throw new SettingsException("Entered passwords do not match. Please try again.");
			}
			return true;
		}

		/**
		 * Nothing to persist here, because requestPassword reads the fields directly after the
		 * dialog returns.
		 */
		@Override
		public boolean save() {
			return true;
		}

	}

	@Override
	public final boolean supportsMode(final Mode mode) {
		// Only ASK and CREATE are supported; any other Mode constant throws
		// IllegalArgumentException rather than returning false.
		switch (mode) {
			case ASK:
				return true;
			case CREATE:
				return true;
		}
		throw new IllegalArgumentException("Unsupported mode: " + mode);
	}

}
