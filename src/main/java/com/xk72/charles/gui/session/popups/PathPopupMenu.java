/*
 * Builds the menu for one path node, with the same sections as the host menu but with actions
 * built on the path. The SSL proxying section depends on the protocol of the host the path belongs
 * to.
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
import com.xk72.charles.model.Path;
import com.xk72.common.net.Location;
import com.xk72.proxy.http.HttpUtils;

import java.awt.event.MouseEvent;

import org.eclipse.jdt.annotation.NonNull;

public class PathPopupMenu extends AbstractModelNodePopupMenu
{
    private final Path path;

    public PathPopupMenu(@NonNull final Path path, final NavigatorBase<?> navigator, final LocationPatternMatcher focusManager, final AdvancedFindDialog findDialog)
    {
        super(path, navigator, focusManager, findDialog);
        this.path = path;
    }

    @Override
    protected void prepare(final MouseEvent event)
    {
        this.add(new CopyURLAction(this.path));
        this.add(new CopyURLsAction(this.path));
        this.add(new SaveTransactionsAction(this.path));
        // Export takes the node array, while the other actions here take the path directly.
        this.add(new ExportAction(this.nodes));

        if(this.findDialog != null)
            this.add(new FindInNodesAction(this.findDialog, this.path));
        
        this.addSeparator();
        this.add(new RepeatAction(this.path));
        this.add(new AdvancedRepeatAction(this.path));
        this.add(new PathComposeAction(this.path));
        this.add(new ValidateAction(this.path));
        this.add(new PublishAction(this.path));

        this.addSeparator();
        if(this.addReorder())
            this.addSeparator();
        this.addFocus();

        this.addIgnore();
        this.addSeparator();

        this.addClear();
        this.addClearOthers();

        // The protocol is checked for null before the secure-protocol test, and unlike the host
        // menu no tunnel flag is consulted.
        if(this.path.getHost().getProtocol() != null && HttpUtils.isSecureProtocol(this.path.getHost().getProtocol()))
        {
            this.addSeparator();
            this.addSSLProxyingSelector();
        }

        this.addSeparator();
        this.addSelectingTools();
        
        this.addSeparator();
        this.addUsingTools();
    }

    @Override
    protected Location toLocation()
    {
        // This location feeds ignore, SSL proxying and the tool items.
        return this.path.toLocation();
    }
}
