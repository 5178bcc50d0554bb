/*
 * Builds a right-click menu for one or more selected session nodes, then hides it when prepare
 * adds nothing. Each show clears the old items, lets the subclass's prepare add its items, and
 * strips trailing separators. Subclasses supply toLocation, and several helpers here turn that
 * location into focus, ignore, tool and SSL proxying items. The node array, navigator, focus
 * matcher and find dialog are fixed at construction and shared by every helper.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.actions.CollapsePathAction;
import com.xk72.charles.gui.actions.ExpandPathAction;
import com.xk72.charles.gui.find.AdvancedFindDialog;
import com.xk72.charles.gui.lib.AbstractCharlesPopupMenu;
import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.gui.session.LocationPatternMatcher;
import com.xk72.charles.gui.session.actions.ClearAction;
import com.xk72.charles.gui.session.actions.ClearOthersAction;
import com.xk72.charles.gui.session.actions.ClearOthersSequenceAction;
import com.xk72.charles.gui.session.tables.TableNavigator;
import com.xk72.charles.gui.session.trees.SequenceNavigator;
import com.xk72.charles.gui.session.trees.SessionStructureTree;
import com.xk72.charles.gui.session.trees.SessionTree;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeComparator;
import com.xk72.charles.ssl.SslProxyingTool;
import com.xk72.charles.tools.spi.LocationSelectingTool;
import com.xk72.charles.tools.spi.LocationUsingTool;
import com.xk72.charles.tools.spi.lib.CharlesTool;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatcher;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractModelNodePopupMenu extends AbstractCharlesPopupMenu
{
    /**
     * The selection the menu acts on; a single-node menu holds a one-element array. toSort reads
     * nodes[0] only when the array is non-empty.
     */
    protected @NonNull ModelNode @NonNull [] nodes;
    protected NavigatorBase<?> navigator;
    /**
     * May be null, as ContainerPopupMenu passes; addFocus then adds nothing.
     */
    final LocationPatternMatcher focusManager;
    protected final AdvancedFindDialog findDialog;

    public AbstractModelNodePopupMenu(@NonNull final ModelNode node, final NavigatorBase<?> navigator, final LocationPatternMatcher focusManager, final AdvancedFindDialog findDialog)
    {
        this(new @NonNull ModelNode @NonNull [] { node }, navigator, focusManager, findDialog);
    }

    public AbstractModelNodePopupMenu(@NonNull final ModelNode nodes[], final NavigatorBase<?> navigator, final LocationPatternMatcher focusManager, final AdvancedFindDialog findDialog)
    {
        this.nodes = nodes;
        this.navigator = navigator;
        this.focusManager = focusManager;
        this.findDialog = findDialog;
    }

    @Override
    public void show(final MouseEvent event)
    {
        // The menu is rebuilt on every show, so old items are dropped first or they would appear
        // twice.
        if(this.getComponentCount() != 0)
            this.removeAll();
        this.prepare(event);
        
        // remove bottom-trailing separators
        while(this.getComponentCount() > 0)
        {
            // Subclasses add separators before sections that may turn out empty. For example,
            // PathPopupMenu ends with a separator and then addUsingTools, which leaves that
            // separator last when no LocationUsingTool exists.
            Component last;
            if(!((last = this.getComponent(this.getComponentCount() - 1)) instanceof JPopupMenu.Separator))
                break;
            this.remove(last);
        }

        // If prepare added nothing, or only separators, the popup is not shown at all.
        if(this.getComponentCount() != 0)
            super.show(event);
    }

    /**
     * Called once per show on an emptied menu; implementations add items in display order and may
     * add separators freely.
     */
    protected abstract void prepare(final MouseEvent event);

    /**
     * @return true when actions are added.
     */
    protected boolean addFocus()
    {
        // Without a focus matcher there is nothing to test or toggle, so no item is added.
        if(this.focusManager == null)
            return false;
        final AbstractModelNodePopupMenu menu = this;

        // Find hosts that are being acted on.
        Set<Host> hosts = new HashSet<Host>();
        Host host;
        Host[] result = null;
        // Each node is walked up to its enclosing Host, and the set merges duplicates, so two
        // paths under one host yield one host. Nodes with no Host ancestor are skipped, and if
        // none has one no item is added.
        for(final ModelNode node : menu.nodes)
            if((host = this.findHost(node)) != null)
                hosts.add(host);
        if(!hosts.isEmpty())
            result = hosts.toArray(new Host[hosts.size()]);

        if(result != null)
        {
            // The box is checked only when every host matches. With two hosts where only one is
            // focused, focused becomes false and the item shows unchecked.
            boolean focused = true;
            for(final Host h : result)
            {
                focused = focused && this.focusManager.matchesHost(h);
            }
            JCheckBoxMenuItem focusMenu = new JCheckBoxMenuItem("Focus");
            focusMenu.setSelected(focused);
            focusMenu.addItemListener(new FocusHostsListener(this, result));
            this.add(focusMenu);
            return true;
        }
        return false;
    }

    /**
     * Returns the node itself when it is a Host, otherwise the nearest Host ancestor found through
     * getParent, or null once the root is passed.
     */
    private Host findHost(ModelNode node)
    {
        while(node != null)
        {
            if(node instanceof Host)
                return (Host)node;
            node = node.getParent();
        }
        return null;
    }

    /**
     * @return true when menu items are added
     */
    protected boolean addReorder()
    {
        // Sorting and expand/collapse only apply when the navigator shows a SessionStructureTree.
        if(this.navigator == null)
            return false;
        if(!(this.navigator.getSource() instanceof SessionStructureTree))
            return false;

        // sorting applies to the common parent of the selected nodes
        final JTree tree = (JTree)this.navigator.getComponent();
        boolean result = false;
        final ModelNode toSort;
        // When toSort is null no Sort By menu is added, but expand and collapse may still be added
        // below.
        if((toSort = this.toSort()) != null)
        {
            final SessionStructureTree model = (SessionStructureTree)this.navigator.getSource();
            // Each comparator item is checked by reference equality with the comparator currently
            // set for toSort.
            final Comparator<?> selected = model.getComparator2(toSort);

            result = true;
            final JMenu sortMenu = new JMenu("Sort By");
            for(final ModelNodeComparator component : ModelNodeComparator.values())
            {
                final JCheckBoxMenuItem item = new JCheckBoxMenuItem(component.getName());
                item.setSelected(selected == component.getComparator());
                item.addItemListener(new SortSelectionListener(model, toSort, component));
                sortMenu.add(item);
            }
            this.add(sortMenu);
        }

        final TreePath selectedPaths[];
        // Expand and collapse are offered only for a non-null selection that contains a non-leaf
        // path; either addition makes the method return true.
        if((selectedPaths = tree.getSelectionPaths()) != null && ExpandPathAction.hasNonLeafPath(tree, selectedPaths))
        {
            this.add(new ExpandPathAction(tree, selectedPaths));
            this.add(new CollapsePathAction(tree, selectedPaths));
            result = true;
        }
        return result;
    }

    /**
     * Returns the parent shared by all nodes, compared by identity, or null when the array is
     * empty or the parents differ. For example, A and B under P give P, while A under P and C
     * under Q give null.
     */
    protected ModelNode toSort()
    {
        ModelNode toSort = null;
        if(this.nodes.length != 0)
            toSort = this.nodes[0].getParent();

        for(int i = 1; i < this.nodes.length; i++)
        {
            if(this.nodes[i].getParent() != toSort)
            {
                toSort = null;
                break;
            }
        }
        return toSort;
    }

    /**
     * The checkbox starts checked when any of the menu's locations already matches an ignore-hosts
     * pattern.
     */
    protected void addIgnore()
    {
        final JCheckBoxMenuItem ignoreMenu = new JCheckBoxMenuItem("Ignore");
        ignoreMenu.setSelected(this.isIgnored());
        ignoreMenu.addItemListener(new IgnoreHostsListener(this));
        this.add(ignoreMenu);
    }

    protected void addClear()
    {
        this.add(new ClearAction(this.nodes));
    }

    /**
     * Table and session-tree navigators get ClearOthersSequenceAction and a SequenceNavigator gets
     * ClearOthersAction; any other navigator gets neither.
     */
    protected void addClearOthers()
    {
        if(((this.navigator instanceof TableNavigator) || (this.navigator instanceof SessionTree)))
            this.add(new ClearOthersSequenceAction(this.nodes));
        else if(this.navigator instanceof SequenceNavigator)
                this.add(new ClearOthersAction(this.nodes));
    }

    /**
     * @return the {@link Location} the session nodes map to, or null if they
     *         don't apply.
     */
    abstract protected Location toLocation();

    /**
     * Wraps toLocation as a one-element collection, or an empty one when it returns null.
     */
    protected Collection<Location> toLocations()
    {
        final Location l = this.toLocation();
        if(l != null)
            return Collections.singleton(l);
        else
            return Collections.emptyList();
    }

    /**
     * True as soon as any location matches the recording configuration's ignore-hosts patterns;
     * with no locations it returns false.
     */
    protected boolean isIgnored()
    {
        final LocationPatternConfiguration ignore = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getIgnoreHosts();
        for(final Location l : this.getIgnoreKey())
        {
            if(LocationMatcher.matches(l, ignore.getLocationPatterns()))
                return true;
        }
        return false;
    }

    /**
     * Locations used for the ignore check; by default the same as toLocations.
     */
    protected Collection<Location> getIgnoreKey()
    {
        return this.toLocations();
    }

    /**
     * This and the following tool helpers pass toLocation straight to the tool, so they rely on
     * the subclass giving a usable location.
     */
    protected boolean isSelectedLocation(final LocationSelectingTool tool)
    {
        return tool.isSelectedLocation(this.toLocation());
    }

    protected void selectLocation(final LocationSelectingTool tool)
    {
        tool.selectLocation(this.toLocation());
    }

    protected void deselectLocation(final LocationSelectingTool tool)
    {
        tool.deselectLocation(this.toLocation());
    }

    protected void useLocation(final LocationUsingTool tool)
    {
        tool.useLocation(this.toLocation());
    }

    protected boolean isUsingLocation(final LocationUsingTool tool)
    {
        return tool.isUsingLocation(this.toLocation());
    }

    /**
     * Adds one checkbox per LocationSelectingTool in the order the context returns them; each box
     * shows whether that tool already selects this location.
     */
    protected void addSelectingTools()
    {
        for(final CharlesTool tool : CharlesContext.getInstance().getAllTools())
        {
            if(tool instanceof LocationSelectingTool)
            {
                final LocationSelectingTool lst = (LocationSelectingTool)tool;
                final JCheckBoxMenuItem item = new JCheckBoxMenuItem(lst.getName());
                item.setSelected(this.isSelectedLocation(lst));
                item.addItemListener(new SelectToolListener(this, lst));
                this.add(item);
            }
        }
    }
    
    /**
     * Adds a disabled status line and a toggle item, both skipped when there are no nodes. The
     * toggle is enabled only while SSL decryption is on in the proxy configuration, and its
     * listener rewrites both labels after each click.
     */
    protected void addSSLProxyingSelector()
    {
        if(this.nodes.length > 0)
        {
            final Location location = this.toLocation();
            
            final SslProxyingTool sslTool = new SslProxyingTool(); 
            final boolean selected = sslTool.isSelectedLocation(location);
            final JMenuItem statusItem = new JMenuItem(selected ? "SSL Proxying: Enabled" : "SSL Proxying: Disabled");
            statusItem.setEnabled(false);
            this.add(statusItem); 
            final JMenuItem item = new JMenuItem(selected ? "Disable SSL Proxying" : "Enable SSL Proxying");
            item.addActionListener(new SslProxyToggleListener(sslTool, location, item, statusItem));
            this.add(item);
            item.setEnabled(CharlesContext.getInstance().getConfiguration().getProxyConfiguration().isDecryptSSL());
        }
    }

    protected void addUsingTools()
    {
        for(final CharlesTool tool : CharlesContext.getInstance().getAllTools())
        {
            if(tool instanceof LocationUsingTool)
                this.addLocationUsingTool((LocationUsingTool)tool);
        }
    }

    /**
     * The ellipsis suffix marks items that go on to act on the location through the tool, not just
     * flip a flag.
     */
    protected void addLocationUsingTool(final LocationUsingTool tool)
    {
        final JCheckBoxMenuItem item = new JCheckBoxMenuItem(tool.getName() + "\u2026"); //$NON-NLS-1$

        item.setSelected(this.isUsingLocation(tool));
        item.addItemListener(new UseToolListener(this, tool));
        this.add(item);
    }

}
