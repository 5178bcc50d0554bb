/*
 * Editor form for a single viewer mapping: a location panel followed by request and response
 * content-type selectors laid out in one sub-panel. setValue loads a mapping into the controls and
 * keeps a reference to it, and save writes the controls back into that same object and returns
 * true. setValue must therefore be called before save, and getValue hands the edited object back.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.helper.LocationPanel;
import com.xk72.charles.gui.settings.AbstractSettingsFormPanel;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.utils.FormUtils;

import java.awt.Component;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TransactionViewerContentTypeManager$ViewerContentTypeMappingFormPanel extends AbstractSettingsFormPanel<TransactionViewerContentTypeManager$ViewerContentTypeMapping> {

	private final LocationPanel source;
	private final ContentTypeSelector requestType;
	private final ContentTypeSelector responseType;
	
	/**
	 * The mapping being edited; save mutates it in place rather than building a new one.
	 */
	private TransactionViewerContentTypeManager$ViewerContentTypeMapping value;
	
	@SuppressWarnings("unused")
	private static final Logger LOGGER = LoggerFactory.getLogger("com.xk72.charles.gui.transaction.viewers.ViewerContentTypeMappingFormPanel");

	TransactionViewerContentTypeManager$ViewerContentTypeMappingFormPanel(final Component parent) {
		super("Edit Viewer Mapping", parent);
		setHelp(ctx.getBundle().getString("tools.ViewerContentType.editor.help"));
		
		source = new LocationPanel();
		add(source.getComponent());

		var blurb = ctx.getBundle().getString("tools.ViewerContentType.editor.blurb");
		if ((blurb != null) && (blurb.length() > 0))
			add(FormUtils.blurbLabel(blurb));

		FormUtils.decorate(this);
		
		// Both selectors share one grid so their labels and combos line up.
		final var ctl = new JPanel(ContentTypeSelector.createLayout());

		requestType = new ContentTypeSelector("Request type");
		requestType.layoutInto(ctl, null);
		responseType = new ContentTypeSelector("Response type");
		// gaptop u puts MigLayout's unrelated gap above the response label, setting it apart from
		// the request row.
		responseType.layoutInto(ctl, "gaptop u");

		add(ctl);
		
	}
	
	@Override
	public void setValue(final TransactionViewerContentTypeManager$ViewerContentTypeMapping value) {
		this.value = value;
		
		this.source.setLocation(value.getLocation());
		this.requestType.setValue(value.getRequestType());
		this.responseType.setValue(value.getResponseType());
	}

	@Override
	public TransactionViewerContentTypeManager$ViewerContentTypeMapping getValue() {
		return this.value;
	}
	
	@Override
	public boolean preSave() throws SettingsException {
		return super.preSave();
	}
	
	@Override
	public boolean save() {
		value.setLocation(source.getLocation());
		
		// buildConfig returns null when the empty combo entry is chosen, which clears that side of
		// the mapping.
		value.setRequestType(requestType.buildConfig());
		value.setResponseType(responseType.buildConfig());
		
		return true;
	}

}
