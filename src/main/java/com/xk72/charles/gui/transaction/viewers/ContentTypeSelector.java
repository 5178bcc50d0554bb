/*
 * Builds a labelled combo box for choosing a viewer content type, with protobuf options that are
 * shown only while PROTOBUF is selected. setValue pushes a stored config into the combo and
 * options, and buildConfig reads them back into a new config. The first combo entry is null,
 * meaning no type, and choosing it makes buildConfig return null. layoutInto places the label,
 * combo and option controls into a panel built with createLayout.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.utils.FormUtils;

import java.awt.LayoutManager;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ContentTypeSelector {

	private final String title;
	final JComboBox<TransactionViewer$ViewerContentType> typeCombo;
	final ProtobufOptionsPanel protobufOptions = new ProtobufOptionsPanel();

	public ContentTypeSelector(final String title) {
		this.title = title;
		final var bList = TransactionViewer$ViewerContentType.values();
		final var cList = new TransactionViewer$ViewerContentType[bList.length+1];
		// Index 0 stays null so the combo offers an empty choice ahead of the enum values; with N
		// enum values the combo holds N+1 items.
		cList[0] = null;
		System.arraycopy(bList, 0, cList, 1, bList.length);
		this.typeCombo = new JComboBox<>(cList);
		// Hidden at first because the combo starts on its null entry; ProtobufToggleListener shows
		// them when PROTOBUF is picked.
		this.protobufOptions.setControlsVisible(false);
		this.typeCombo.addItemListener(new ProtobufToggleListener(this));
	}

	public final void layoutInto(final JPanel p, final String layout) {
		p.add(new JLabel(title + ":"), layout);
		p.add(typeCombo);
		protobufOptions.addControlsTo(p);
	}
	
	public final void setValue(final TransactionViewerContentTypeManager$ViewerContentTypeConfig value) {
		typeCombo.setSelectedItem(value == null ? null : value.getType());
		protobufOptions.setMessageType(value == null ? "" : value.getProtobufMessageType());
		// A null value passes null as the list mode rather than a default boolean.
		protobufOptions.setListMode(value == null ? null : value.isProtobufDelimited());
		protobufOptions.setJsonSelected(value == null ? false : value.isJson());
	}

	public final TransactionViewerContentTypeManager$ViewerContentTypeConfig buildConfig() {
		final var type = (TransactionViewer$ViewerContentType) typeCombo.getSelectedItem();
		if (type == null)
			return null;
		else 
			return new TransactionViewerContentTypeManager$ViewerContentTypeConfig(type, protobufOptions.getMessageType(), protobufOptions.isJsonSelected(), protobufOptions.getListMode());
	}

	public static LayoutManager createLayout() {
		// hidemode 3 makes hidden protobuf controls take no space, so the form shrinks while they
		// are hidden.
		return FormUtils.migLayout("hidemode 3");
	}
	
}
