/*
 * Builds the context menu for one captured transaction, in groups divided by separators. The first
 * group copies, saves, finds and exports. The next composes, repeats, validates, publishes and
 * terminates, followed by the view-as menus and a switch to another navigator. When asked, the
 * global items shared with other node menus come last. Which items appear, or are enabled, depends
 * on the request and response sizes, the WebSocket flag, the channel, the protocol and the
 * navigator type.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.find.AdvancedFindDialog;
import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.gui.session.LocationPatternMatcher;
import com.xk72.charles.gui.session.actions.FindInNodesAction;
import com.xk72.charles.gui.session.tables.TableNavigator;
import com.xk72.charles.gui.session.trees.SequenceNavigator;
import com.xk72.charles.gui.session.trees.SessionTree;
import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;
import com.xk72.charles.gui.transaction.actions.CopyToClipboardAction;
import com.xk72.charles.gui.transaction.actions.CopyURLAction;
import com.xk72.charles.gui.transaction.actions.ExportAction;
import com.xk72.charles.gui.transaction.actions.PublishAction;
import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.gui.transaction.actions.SaveBodyAction;
import com.xk72.charles.gui.transaction.actions.SaveWebSocketMessagesAction;
import com.xk72.charles.gui.transaction.actions.SwitchSequenceNavigatorAction;
import com.xk72.charles.gui.transaction.actions.SwitchStructureNavigatorAction;
import com.xk72.charles.gui.transaction.actions.TerminateAction;
import com.xk72.charles.gui.transaction.actions.TransactionComposeAction;
import com.xk72.charles.gui.transaction.actions.TransactionSource;
import com.xk72.charles.gui.transaction.actions.ValidateAction;
import com.xk72.charles.gui.transaction.actions.ViewAsTypeMenu;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Transaction;
import com.xk72.common.net.Location;
import com.xk72.proxy.http.HttpUtils;

import java.awt.event.MouseEvent;

import org.eclipse.jdt.annotation.NonNull;

public class TransactionPopupMenu extends AbstractModelNodePopupMenu {
	
	/**
	 * This field is package-visible so that MenuTransactionSource can read it.
	 */
	final Transaction transaction;
	
	public TransactionPopupMenu(@NonNull Transaction transaction, NavigatorBase<?> navigator, final LocationPatternMatcher config, AdvancedFindDialog findDialog) {
		super(transaction, navigator, config, findDialog);
		this.transaction = transaction;
	}
	
	@Override
	protected void prepare(MouseEvent event) {
		// A mouse-triggered popup always includes the global items. The boolean overload lets
		// callers build only the transaction items.
		prepare(true);
	}
	
	protected void prepare(boolean includeGlobal) {
		// A transaction whose parent is an EditableTransaction gets no items from this method.
		if (transaction.getParent() instanceof EditableTransaction)
			return;
		
		add(new CopyURLAction(transaction));
		add(new CopyToClipboardAction.CurlCommand(transaction));
		// Request copy and save items appear only for a non-empty request. The response items are
		// always added but disabled when the response size is 0.
		if (transaction.getRequestSize() > 0)
			add(new CopyToClipboardAction.Request(transaction));
		final CopyToClipboardAction.Response copyResponseAction = new CopyToClipboardAction.Response(transaction);
		copyResponseAction.setEnabled(transaction.getResponseSize() > 0);
		add(copyResponseAction);
		if (transaction.getRequestSize() > 0)
			add(new SaveBodyAction.Request(transaction));
		final SaveBodyAction.Response saveResponseAction = new SaveBodyAction.Response(transaction);
		saveResponseAction.setEnabled(transaction.getResponseSize() > 0);
		add(saveResponseAction);
		if (Boolean.TRUE.equals(transaction.getWebSocket())) {
			add(new SaveWebSocketMessagesAction(transaction));
		}
		
		// The find item is left out when no find dialog was given.
		if (findDialog != null)
			add(new FindInNodesAction(findDialog, transaction));
		
		add(new ExportAction(transaction));
		
		addSeparator();
		add(new TransactionComposeAction(transaction));
		add(new RepeatAction(transaction));
		add(new AdvancedRepeatAction(transaction));
		add(new ValidateAction(transaction));
		add(new PublishAction(transaction));
		
		if (transaction.getInterruptableChannel() != null)
			add(new TerminateAction(transaction));
		
		addSeparator();
		// The view-as menus get the menu itself as their source and reach the transaction through
		// it.
		TransactionSource src = new MenuTransactionSource(this);
		add(ViewAsTypeMenu.createRequestMenu(src));
		add(ViewAsTypeMenu.createResponseMenu(src));
		
		addLocationUsingTool(new TransactionViewerContentTypeManager());
		
		// Table and session-tree views get the structure switch, and the sequence view gets the
		// sequence switch. Other navigators get neither the item nor its separator.
		if ((navigator instanceof TableNavigator) || (navigator instanceof SessionTree)) {
			addSeparator();
			add(new SwitchStructureNavigatorAction(transaction, navigator));
		}
		else if (navigator instanceof SequenceNavigator) {
			addSeparator();
			add(new SwitchSequenceNavigatorAction(transaction, navigator));
		}		
		
		if (includeGlobal) {
			addSeparator();
			// A separator follows the reorder items only when addReorder returns true.
			if (addReorder())
				addSeparator();
			addFocus();
			addIgnore();
			addSeparator();
			addClear();
			addClearOthers();
			// SSL proxying selection is offered only for a non-null protocol that HttpUtils
			// reports as secure.
			if (transaction.getProtocol() != null && HttpUtils.isSecureProtocol(transaction.getProtocol())) {
				addSeparator();
				addSSLProxyingSelector();
			}
			addSeparator();
			addSelectingTools();
			addSeparator();
			addUsingTools();
		}
	}

	@Override
	protected Location toLocation() {
		return transaction.toLocation();
	}

}
