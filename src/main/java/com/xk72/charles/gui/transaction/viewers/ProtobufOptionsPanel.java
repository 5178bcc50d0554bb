/*
 * Holds the controls for choosing how Protocol Buffers payloads are read. These are a message type
 * field with options from the descriptor registry, a status icon showing whether the chosen type
 * is known, and a button that opens the registry. Radio groups pick binary or JSON encoding and,
 * for binary, an unknown, single message or delimited list layout. The class is not a component
 * itself: addControlsTo places the controls into a caller's panel using MigLayout constraint
 * strings, and setControlsVisible shows or hides them together. refreshMessageTypes reloads the
 * options; the constructor runs it once.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.google.protobuf.Descriptors;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.lib.JAutocompleteTextField;
import com.xk72.charles.gui.transaction.viewers.protobuf.AbstractProtocolBuffersViewer;
import com.xk72.charles.gui.utils.IconLoader;
import com.xk72.util.NameUtils;

import java.awt.Dialog;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import net.miginfocom.swing.MigLayout;

public final class ProtobufOptionsPanel {

	private final static Icon validIcon = IconLoader.loadIcon("valid", "tree");
	private final static Icon warningsIcon = IconLoader.loadIcon("valid-warnings", "tree");

	final JButton registryButton = new JButton("Open Descriptor Registry");

	private final JAutocompleteTextField messageTypeField = new JAutocompleteTextField();
	/**
	 * Starts with the warnings icon until updateStatusIcon sees a known type.
	 */
	private final JLabel statusIconLabel = new JLabel(warningsIcon);

	private final JRadioButton binaryRadio = new JRadioButton("Binary", true);
	private final JRadioButton jsonRadio = new JRadioButton("JSON");

	/**
	 * Unknown starts selected and maps to a null list mode in getListMode.
	 */
	private final JRadioButton unknownRadio = new JRadioButton("Unknown", true);
	private final JRadioButton singleMessageRadio = new JRadioButton("Single Message");
	private final JRadioButton delimitedListRadio = new JRadioButton("Delimited List");

	private JPanel encodingPanel;
	private JLabel messageTypeLabel;

	public ProtobufOptionsPanel() {
		Document d = ((JTextField)messageTypeField.getEditorComponent()).getDocument();
		d.addDocumentListener(new MessageTypeDocumentListener(this));

		ButtonGroup encodingGroup = new ButtonGroup();
		encodingGroup.add(binaryRadio);
		encodingGroup.add(jsonRadio);

		ButtonGroup messageKindGroup = new ButtonGroup();
		messageKindGroup.add(unknownRadio);
		messageKindGroup.add(singleMessageRadio);
		messageKindGroup.add(delimitedListRadio);

		EnableAwareJPanel binaryOptionsPanel = new EnableAwareJPanel(new MigLayout("ins 0, fillx", "[]"));
		binaryOptionsPanel.setOpaque(false);
		binaryOptionsPanel.add(unknownRadio);
		binaryOptionsPanel.add(singleMessageRadio);
		binaryOptionsPanel.add(delimitedListRadio);
		// Enabled to match Binary's initial selection, which is true, so the layout choices start
		// enabled.
		binaryOptionsPanel.setEnabled(binaryRadio.isSelected());

		binaryRadio.addItemListener(new PanelEnableListener(binaryOptionsPanel));

		encodingPanel = new JPanel();

		encodingPanel.setLayout(new MigLayout("ins 0, wrap", "[][]"));
		encodingPanel.add(new JLabel("Payload encoding:"));
		encodingPanel.add(binaryRadio, "split 2");
		encodingPanel.add(jsonRadio);
		// The skip leaves the label column empty, so the layout choices sit under the encoding
		// radios.
		encodingPanel.add(binaryOptionsPanel, "skip");

		messageTypeLabel = new JLabel("Message type:");

		registryButton.addActionListener(new DescriptorRegistryOpener(this));

		refreshMessageTypes();
	}

	final void refreshMessageTypes() {
        Collection<Descriptors.Descriptor> descriptors = AbstractProtocolBuffersViewer.getRegistryManager().getRegistry().getDescriptors();
        String[] options = new String[descriptors.size()];
        int i = 0;
		for (Descriptors.Descriptor descriptor : descriptors) {
			// The descriptor named Unknown becomes an empty option, which sorts first.
			// isKnownMessageType treats an empty type as unknown, so choosing it shows the
			// warnings icon.
			if ("Unknown".equals(descriptor.getFullName())) {
				options[i++] = "";
			} else {
				options[i++] = descriptor.getFullName();
			}
		}
		Arrays.sort(options);

		// The current choice is read before setOptions replaces the list and set again afterwards,
		// so a refresh keeps the user's selection.
		String messageType = messageTypeField.getSelectedOption();
		messageTypeField.setOptions(options);
		if (messageType != null) {
			messageTypeField.setSelectedOption(messageType);
		}

		// Repacks the enclosing dialog, if there is one, since new options may change the field's
		// preferred size.
		Dialog dialog = (Dialog)SwingUtilities.getAncestorOfClass(Dialog.class, messageTypeField);
		if (dialog != null) {
			dialog.pack();
		}

		updateStatusIcon(messageTypeField.getSelectedOption());
	}

	public final boolean isControlsVisible() {
		// Visibility is read from the label alone; setControlsVisible keeps all five controls in
		// step.
		return messageTypeLabel.isVisible();
	}

	public final void setControlsVisible(boolean visible) {
		messageTypeLabel.setVisible(visible);
		messageTypeField.setVisible(visible);
		statusIconLabel.setVisible(visible);
		registryButton.setVisible(visible);
		encodingPanel.setVisible(visible);
	}

	public final void addControlsTo(JPanel panel) {
		panel.add(messageTypeLabel);
		// split 2 puts the field and its status icon in one cell. skip leaves the label column
		// empty before the button. span lets the encoding panel take the rest of its row.
		panel.add(messageTypeField, "split 2, grow");
		panel.add(statusIconLabel);
		panel.add(registryButton, "skip, grow 0");
		panel.add(encodingPanel, "span, grow");
	}

	public final void setMessageType(String messageType) {
		messageTypeField.setSelectedOption(messageType);
		updateStatusIcon(messageType);
	}

	private void updateStatusIcon(String messageType) {
		if (isKnownMessageType(messageType)) {
			statusIconLabel.setIcon(validIcon);
		} else {
			statusIconLabel.setIcon(warningsIcon);
		}
	}

	private boolean isKnownMessageType(String messageType) {
		// Types NameUtils.isEmpty rejects count as unknown. Any other type must equal an option
		// exactly, so a lowercase variant of a registered name shows the warnings icon.
		if (NameUtils.isEmpty(messageType)) {
			return false;
		}
		String[] options = messageTypeField.getOptions();
		for (String option : options) {
			if (messageType.equals(option)) {
				return true;
			}
		}
		return false;
	}

	public final String getMessageType() {
		return messageTypeField.getSelectedOption();
	}

	public final void setJsonSelected(boolean json) {
		jsonRadio.setSelected(json);
	}

	public final boolean isJsonSelected() {
		return jsonRadio.isSelected();
	}

	/**
	 * null selects Unknown, true Delimited List and false Single Message; getListMode maps back
	 * the same way.
	 */
	public final void setListMode(Boolean listMode) {
		if (listMode == null) {
			unknownRadio.setSelected(true);
		} else if (Boolean.TRUE.equals(listMode)) {
			delimitedListRadio.setSelected(true);
		} else if (Boolean.FALSE.equals(listMode)) {
			singleMessageRadio.setSelected(true);
		}
	}

	public final Boolean getListMode() {
		if (singleMessageRadio.isSelected()) {
			return false;
		} else if (delimitedListRadio.isSelected()) {
			return true;
		}
		return null;
	}

}
