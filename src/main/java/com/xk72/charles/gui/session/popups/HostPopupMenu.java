/*
 * Builds the full menu for one host node: copy, save, export and find, then repeat, compose,
 * validate and publish, then sort, focus, ignore and clear. An SSL proxying toggle appears for
 * secure or tunnelled hosts, followed by the location selecting and using tools. All
 * location-based items use the host's own location.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.find.AdvancedFindDialog;
import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.gui.session.LocationPatternMatcher;
import com.xk72.charles.gui.session.actions.FindInNodesAction;
import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;
import com.xk72.charles.gui.transaction.actions.CopyURLAction;
import com.xk72.charles.gui.transaction.actions.CopyURLsAction;
import com.xk72.charles.gui.transaction.actions.ExportAction;
import com.xk72.charles.gui.transaction.actions.PathComposeAction;
import com.xk72.charles.gui.transaction.actions.PublishAction;
import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.gui.transaction.actions.SaveTransactionsAction;
import com.xk72.charles.gui.transaction.actions.ValidateAction;
import com.xk72.charles.model.Host;
import com.xk72.common.net.Location;
import com.xk72.proxy.http.HttpUtils;

import java.awt.event.MouseEvent;

import org.eclipse.jdt.annotation.NonNull;

public class HostPopupMenu extends AbstractModelNodePopupMenu {
	private final Host host;

	public HostPopupMenu(@NonNull final Host host,
			final NavigatorBase<?> navigator,
			final LocationPatternMatcher focusManager,
			final AdvancedFindDialog findDialog) {
		super(host, navigator, focusManager, findDialog);
		this.host = host;
	}

	@Override
	protected void prepare(final MouseEvent event) {
		this.add(new CopyURLAction(this.host));
		this.add(new CopyURLsAction(this.host));
		this.add(new SaveTransactionsAction(this.host));
		this.add(new ExportAction(this.nodes));

		if (this.findDialog != null)
			this.add(new FindInNodesAction(this.findDialog, this.host));

		this.addSeparator();

		this.add(new RepeatAction(this.host));
		this.add(new AdvancedRepeatAction(this.host));
		this.add(new PathComposeAction(this.host));
		this.add(new ValidateAction(this.host));
		this.add(new PublishAction(this.host));

		this.addSeparator();

		// The extra separator is added only when addReorder added something, which avoids an empty
		// section between sort and focus.
		if (this.addReorder())
			this.addSeparator();
		this.addFocus();

		this.addIgnore();
		this.addSeparator();

		this.addClear();
		this.addClearOthers();

		// The SSL section appears for a secure protocol or a tunnel flag that is set and true; a
		// null flag counts as not tunnelled.
		if (HttpUtils.isSecureProtocol(this.host.getProtocol())
				|| (this.host.getTunnel() != null && this.host.getTunnel())) {
			this.addSeparator();
			this.addSSLProxyingSelector();
		}

		// Separators here may end up last when no matching tools exist; show removes them before
		// display.
		this.addSeparator();
		this.addSelectingTools();

		this.addSeparator();
		this.addUsingTools();
	}

	@Override
	protected Location toLocation() {
		return this.host.toLocation();
	}
}
