/*
 * Builds the menu for a selection of several nodes, with diff, copy, save, export, repeat,
 * validate and publish actions over the whole array. It offers to switch between navigator kinds,
 * then sorting, focus, ignore and clear. Location-based helpers use the node locations gathered by
 * toLocations, since toLocation throws here.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.find.AdvancedFindDialog;
import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.gui.session.LocationPatternMatcher;
import com.xk72.charles.gui.session.tables.TableNavigator;
import com.xk72.charles.gui.session.trees.SequenceNavigator;
import com.xk72.charles.gui.session.trees.SessionTree;
import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;
import com.xk72.charles.gui.transaction.actions.CopyURLsAction;
import com.xk72.charles.gui.transaction.actions.DiffAction;
import com.xk72.charles.gui.transaction.actions.ExportAction;
import com.xk72.charles.gui.transaction.actions.PublishAction;
import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.gui.transaction.actions.SaveTransactionsAction;
import com.xk72.charles.gui.transaction.actions.SwitchSequenceNavigatorAction;
import com.xk72.charles.gui.transaction.actions.SwitchStructureNavigatorAction;
import com.xk72.charles.gui.transaction.actions.ValidateAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.common.net.Location;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jdt.annotation.NonNull;

public class MultipleNodePopupMenu extends AbstractModelNodePopupMenu
{
    public MultipleNodePopupMenu(@NonNull final ModelNode nodes[], final NavigatorBase<?> navigator, final LocationPatternMatcher focusManager, final AdvancedFindDialog findDialog)
    {
        super(nodes, navigator, focusManager, findDialog);
    }

    @Override
    protected void prepare(final MouseEvent event)
    {
        // Diff is offered only for exactly two selected nodes that are both transactions; any
        // other count or type skips it.
        if(this.nodes.length == 2 && this.nodes[0] instanceof Transaction && this.nodes[1] instanceof Transaction)
            this.add(new DiffAction(this.nodes));
        
        this.add(new CopyURLsAction(this.nodes));
        this.add(new SaveTransactionsAction(this.nodes));
        this.add(new ExportAction(this.nodes));

        this.addSeparator();
        this.add(new RepeatAction(this.nodes));
        this.add(new AdvancedRepeatAction(this.nodes));

        this.add(new ValidateAction(this.nodes));
        this.add(new PublishAction(this.nodes));

        this.addSeparator();
        // Table and session-tree navigators get the structure switch and a SequenceNavigator gets
        // the sequence switch; other navigators get neither.
        if((this.navigator instanceof TableNavigator) || (this.navigator instanceof SessionTree))
            this.add(new SwitchStructureNavigatorAction(this.nodes, this.navigator));
        else if(this.navigator instanceof SequenceNavigator)
            this.add(new SwitchSequenceNavigatorAction(this.nodes, this.navigator));

        // Sort, focus, ignore.
        this.addSeparator();
        // A second separator follows only if sort or expand items were added.
        if(this.addReorder())
            this.addSeparator();

        this.addFocus();
        this.addIgnore();

        // Clear, clear others.
        this.addSeparator();
        this.addClear();
        this.addClearOthers();
    }

    /**
     * One location cannot stand for the whole selection, so this throws. That is why prepare here
     * avoids the SSL selector and the tool helpers, which all call toLocation.
     */
    @Override
    protected Location toLocation()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Collection<Location> toLocations()
    {
        // Collects each node's own location and skips nodes whose location is null. Three nodes
        // with one null location yield two entries, and isIgnored then tests each of them through
        // getIgnoreKey.
        final Collection<Location> result = new ArrayList<Location>();
        for(final ModelNode node : this.nodes)
        {
            final Location location = node.toLocation();
            if(location != null)
                result.add(location);
        }
        return result;
    }
}
