/*
 * Shows the Set-Cookie headers of a part as a fully expanded tree table with no header row.
 * createViewer parses cookies from the selected headers, and buildCookieTree sorts them into
 * permanent and session groups under a hidden root. addCookieNodes gives each cookie a node
 * holding its value, with one child per attribute present. configureTable adds column sorting and
 * styling before the tree is expanded. buildCookieTree and configureTable are protected so
 * subclasses can change the model or the table setup.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.table.ColumnSortMouseListener;
import com.xk72.charles.gui.lib.tree.CharlesBasicTreeCellRenderer;
import com.xk72.charles.gui.lib.treetable.ColumnTreeTableModel;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.editors2.TreeTableViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionViewerUtils;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.TreeExpansionUtils;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.unsafe.MultiResolutionImages;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.cookies.Cookie;
import com.xk72.proxy.lib.cookies.CookieAttribute;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class SetCookieViewer extends AbstractScrollPaneTransactionViewer {

    public SetCookieViewer() {
        super(TreeTableViewer.class);
    }

    @Override
    public final String getTitle() {
        return "Set Cookie";
    }

    @Override
    public final boolean acceptsTransaction(@NonNull final Transaction transaction, final int where) {
        final Fields headers;
        if ((headers = TransactionViewerUtils.selectHeaders(transaction, where)) != null) {
            // Only checks that the header is present; if parsing yields no cookies, the tree
            // simply has no groups.
            return headers.get("Set-Cookie") != null;
        } else {
            return false;
        }
    }

    /**
     * Cookies keep their input order within each group. An empty group is left out, so with only
     * session cookies the root has a single child.
     */
    protected TreeTableModel buildCookieTree(final List<Cookie> cookies) {
        final List<Cookie> permanentCookies = new ArrayList<>();
        final List<Cookie> sessionCookies = new ArrayList<>();
        for (final Cookie cookie : cookies) {
            // a cookie with neither Max-Age nor Expires lives only for the session
            if (cookie.getMaxAge() == null && cookie.getExpires() == null) {
                sessionCookies.add(cookie);
            } else {
                permanentCookies.add(cookie);
            }
        }

        // This label is never shown because createViewer hides the root.
        final DefaultTreeTableNode root = new DefaultTreeTableNode("Root");
        if (!permanentCookies.isEmpty()) {
            final DefaultTreeTableNode node = new DefaultTreeTableNode("Permanent Cookies");
            addCookieNodes(node, permanentCookies);
            root.add(node);
        }
        if (!sessionCookies.isEmpty()) {
            final DefaultTreeTableNode node = new DefaultTreeTableNode("Session Cookies");
            addCookieNodes(node, sessionCookies);
            root.add(node);
        }

        // The columns are Name and Value; each node built below supplies a label and a one-element
        // string array.
        final ColumnTreeTableModel model;
        (model = new ColumnTreeTableModel(root)).addColumn("Name");
        model.addColumn("Value");

        return model;
    }

    /**
     * Overridable hook, called from createViewer after the renderer is set and before the tree is
     * expanded.
     */
    protected void configureTable(final JTreeTable table) {
        table.addMouseListener(new ColumnSortMouseListener(1, 0));
        styleTable(table);
    }

    private static void addCookieNodes(final DefaultTreeTableNode root, final List<Cookie> cookies) {
        for (final Cookie cookie : cookies) {
            final DefaultTreeTableNode node;
            // Attributes are added in a fixed order: Expires, Max Age, Domain, Path, Secure, Http
            // Only, Comment, then any other attributes.
            addAttributeNode(node = new DefaultTreeTableNode(cookie.getName(), new String[]{cookie.getValue()}), "Expires", cookie.getExpires());
            addAttributeNode(node, "Max Age", cookie.getMaxAge());
            addAttributeNode(node, "Domain", cookie.getDomain());
            addAttributeNode(node, "Path", cookie.getPath());

            // Flag attributes appear only when set, and are shown with the value true.
            if (cookie.isSecure()) {
                addAttributeNode(node, "Secure", "true");
            }

            if (cookie.isHttpOnly()) {
                addAttributeNode(node, "Http Only", "true");
            }

            addAttributeNode(node, "Comment", cookie.getComment());

            final MultiResolutionImages otherAttributes;
            // The Other attributes child is added whenever the cookie returns a non-null
            // collection, even if that collection is empty.
            if ((otherAttributes = cookie.getOtherAttributes()) != null) {
                final DefaultTreeTableNode otherAttributesNode = new DefaultTreeTableNode("Other attributes");
                for (final CookieAttribute attribute : otherAttributes.getAttributes()) {
                    addAttributeNode(otherAttributesNode, attribute.getName(), attribute.getValue());
                }

                node.add(otherAttributesNode);
            }

            root.add(node);
        }
    }

    private static void addAttributeNode(final DefaultTreeTableNode parent, final String name, final String value) {
        // Null values are skipped, so an attribute the cookie lacks adds no row.
        if (value != null) {
            parent.add(new DefaultTreeTableNode(name, new String[]{value}));
        }
    }

    @Override
    protected final ViewerContent createViewer(@NonNull final Transaction transaction, final int where) {
        // Example: a single header id=1; Path=/ has neither Max-Age nor Expires, so it gives
        // Session Cookies, then id with value 1, then Path with value /.
        final TreeTableModel model = buildCookieTree(Cookie.parseSetCookies(TransactionViewerUtils.selectHeaders(transaction, where)));
        final JTreeTable treeTable = new SetCookieViewerClosure(this, model);
        // With the root hidden and root handles shown, each group can be collapsed at the top
        // level.
        treeTable.getTree().setRootVisible(false);
        treeTable.getTree().setShowsRootHandles(true);
        treeTable.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
        // Removing the header hides the column titles.
        treeTable.setTableHeader(null);

        configureTable(treeTable);

        // Expanding last opens every node, including those added by buildCookieTree, before the
        // viewer is returned.
        TreeExpansionUtils.expandTree(treeTable.getTree());

        return new TreeTableViewer(transaction, where, treeTable);
    }

    @Override
    public final int getSelectedRow() {
        return 70;
    }
}
