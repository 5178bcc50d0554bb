/*
 * Presents a list of cookies as a two-column tree table (Name, Value) and edits that list in
 * place. The root is a plain placeholder object whose children are the cookies in list order. Each
 * cookie has seven property children (Expires, Max Age, Domain, Path, Secure, Http Only, Comment),
 * built anew on each getChild call; these read and write the cookie directly. Insert and remove
 * calls change the shared list, fire tree events so the view updates, and mark the model dirty;
 * successful edits through setValueAt also mark it dirty.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.Dirtyable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.lib.treetable.TreeTableModelBase;
import com.xk72.charles.unsafe.MultiResolutionImages;
import com.xk72.proxy.lib.cookies.Cookie;
import com.xk72.proxy.lib.cookies.IllegalCookieValueException;

import java.util.List;

public class CookieTreeTableModel extends TreeTableModelBase implements Dirtyable {
    /**
     * This is the list passed in by the caller, and getCookies returns the same reference, so
     * changes made here are visible to whoever holds the list.
     */
    private final List<Cookie> cookies;
    private boolean dirty;

    CookieTreeTableModel(List<Cookie> cookies) {
        // A fresh Object serves as root, and getChildCount and getChild recognise it by identity.
        super(new Object());
        this.cookies = cookies;
    }

    public final List<Cookie> getCookies() {
        return cookies;
    }

    @Override
    public final int getColumnCount() {
        return 2;
    }

    @Override
    public final String getColumnName(int column) {
        if (column == 0)
            return "Name";
        else
            return "Value";
    }

    @Override
    public final Class<?> getColumnClass(int column) {
        // Marking column 0 with TreeTableModel.class makes the tree table draw the tree there, and
        // it lets SetCookieEditor install its own editor for that column.
        if (column == 0)
            return TreeTableModel.class;
        else
            return Object.class;
    }

    @Override
    public final Object getValueAt(Object node, int column) {
        // column -1 yields the cookie the row belongs to
        if (node instanceof Cookie) {
            switch (column) {
                case -1:
                    return node;
                case 0:
                    return ((Cookie) node).getName();
                case 1:
                    return ((Cookie) node).getValue();
            }
        } else if (node instanceof EditableEntry) {
            switch (column) {
                case -1:
                    return ((EditableEntry) node).cookie;
                case 0:
                    return ((EditableEntry) node).getName();
                case 1:
                    return ((EditableEntry) node).getValue();
            }
        }
        return null;
    }

    @Override
    public int getChildCount(Object parent) {
        if (parent == root) {
            return cookies.size();
        } else if (parent instanceof Cookie) {
            // This count must agree with getChild: 7 matches its cases 0 to 6.
            return 7;
        } else if (parent instanceof EditableEntry) {
            return 0;
        } else {
            return 0;
        }
    }

    @Override
    public Object getChild(Object parent, int index) {
        if (parent == root) {
            return cookies.get(index);
        } else if (parent instanceof Cookie) {
            // Property nodes are new objects on every call, so the same row is not the same
            // instance twice; each one only wraps its parent cookie.
            switch (index) {
                case 0:
                    return new ExpiresCookieProperty(this, (Cookie) parent, "Expires");
                case 1:
                    return new MaxAgeCookieProperty(this, (Cookie) parent, "Max Age");
                case 2:
                    return new DomainCookieProperty(this, (Cookie) parent, "Domain");
                case 3:
                    return new PathCookieProperty(this, (Cookie) parent, "Path");
                case 4:
                    return new SecureCookieProperty(this, (Cookie) parent, "Secure");
                case 5:
                    return new HttpOnlyCookieProperty(this, (Cookie) parent, "Http Only");
                case 6:
                    return new CommentCookieProperty(this, (Cookie) parent, "Comment");
            }
        }
        return null;
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    @Override
    public final boolean isCellEditable(Object node, int column) {
        // Cookie rows are editable in both columns (name and value). Property rows are editable
        // only in column 1, because column 0 holds their fixed label.
        if (node instanceof Cookie) {
            return true;
        } else if (node instanceof EditableEntry) {
            if (column == 1)
                return true;
        }
        return false;
    }

    @Override
    public final void setValueAt(Object value, Object node, int column) {
        try {
            if (node instanceof Cookie) {
                // Cookie name and value cells carry strings. Property values are passed on uncast,
                // so the Secure and Http Only flags can arrive as Boolean.
                String sValue = (String) value;
                if (column == 0)
                    ((Cookie) node).setName(sValue);
                else if (column == 1)
                    ((Cookie) node).setValue(sValue);
            } else if (node instanceof EditableEntry) {
                if (column == 1)
                    ((EditableEntry) node).setValue(value);
            }
            // This line is reached only when no IllegalCookieValueException was thrown. A rejected
            // value therefore does not mark the model dirty and is reported through the
            // application's error display instead.
            setDirty();
        } catch (IllegalCookieValueException e) {
            CharlesContext.getInstance().error(String.format("Illegal Cookie Value '%s' - %s", e.getValue(), e.getReason()));
        }
    }

    public final Object addCookie() {
        return insertCookie(cookies.size());
    }

    private Object insertCookie(int index) {
        // Each new cookie starts with the name new_cookie and an empty value.
        Cookie cookie = new Cookie("new_cookie", "", new MultiResolutionImages());
        cookies.add(index, cookie);
        // The event names the root as parent together with the insert index, so the view adds
        // exactly one row.
        fireNodesInserted(this, new Object[]{root}, new int[]{index}, new Object[]{cookie});
        setDirty();
        return cookie;
    }

    public final Object insertCookieAfter(Cookie cookie) {
        // With cookies [a, b, c], inserting after b gives index 2 and inserting before b gives
        // index 1. If the cookie is absent, indexOf gives -1: insertCookieAfter then inserts at 0,
        // and insertCookieBefore passes -1 to List.add, which throws IndexOutOfBoundsException.
        return insertCookie(cookies.indexOf(cookie) + 1);
    }

    public final Object insertCookieBefore(Cookie cookie) {
        return insertCookie(cookies.indexOf(cookie));
    }

    public final void removeCookie(Cookie cookie) {
        // The position comes from indexOf, so this removes the first element equal to the cookie.
        int index = cookies.indexOf(cookie);
        if (index >= 0)
            cookies.remove(index);
        fireNodesRemoved(this, new Object[]{root}, new int[]{index}, new Object[]{cookie});
        setDirty();
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setDirty() {
        dirty = true;
    }
}
