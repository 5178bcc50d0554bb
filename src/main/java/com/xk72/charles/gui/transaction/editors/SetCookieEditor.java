/*
 * Editable cookie table for Set-Cookie headers. buildCookieTree wraps the cookies in a
 * CookieTreeTableModel, and configureTable installs the cell editors and the insert/delete popup.
 * applyEdit writes the table back by replacing every Set-Cookie header with one header per cookie,
 * in table order.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.editors2.TreeTableViewer;
import com.xk72.charles.gui.transaction.viewers.gen.CookieViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractBodyViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.lib.cookies.Cookie;

import java.awt.Color;
import java.awt.Container;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import org.eclipse.jdt.annotation.NonNull;

public final class SetCookieEditor extends CookieViewer {
    @Override
    protected final TreeTableModel buildCookieTree(List<Cookie> cookies) {
        return new CookieTreeTableModel(cookies);
    }

    @Override
    protected final void configureTable(JTreeTable treeTable) {
        // This field edits the tree column, which the model marks with TreeTableModel.class; it is
        // drawn with a black border and centered text.
        JTextField dummyField = new JTextField();


        dummyField.setBorder(new LineBorder(Color.black));
        dummyField.setHorizontalAlignment(JTextField.CENTER);
        dummyField.setOpaque(true);
        treeTable.setDefaultEditor(TreeTableModel.class, new DefaultCellEditor(dummyField));
        // All other columns, property values included, are edited through BooleanTextCellEditor.
        treeTable.setDefaultEditor(Object.class, new BooleanTextCellEditor());
        treeTable.addMouseListener(new CookieTablePopupListener(treeTable));

        TableUtils.enableEditTermination(treeTable);
        TableUtils.styleTable(treeTable);
    }

    @Override
    protected final boolean applyEdit(boolean silent, @NonNull ViewerContent viewerContent) {
        TreeTableViewer cookieViewer = (TreeTableViewer) viewerContent;
        JTreeTable treeTable = cookieViewer.getTreeTable();

        // Ends any open cell edit first, so that a value still being typed reaches the model
        // before the cookies are read.
        TableUtils.stopAllEditing((Container) treeTable);

        // Headers are rewritten only when the viewer reports changes.
        if (cookieViewer.isDirty2()) {
            CookieTreeTableModel cookieTableModel = (CookieTreeTableModel) treeTable.getModel();
            Fields fields;
            if ((fields = AbstractBodyViewer.selectHeaders(cookieViewer.getTransaction(), cookieViewer.getPosition())) != null) {
                if (!(fields instanceof HttpFields))
                    throw new IllegalStateException("SetCookieEditor only supports HttpFields");
                // Two existing Set-Cookie headers and three cookies in the table become three
                // headers; an empty table removes them all.
                fields.removeField("Set-Cookie");
                for (Cookie cookie : cookieTableModel.getCookies())
                    fields.addField("Set-Cookie", Cookie.toHeaderValue(cookie));
            }
        }

        // Returns true in every case, so a side without Fields or an unchanged table still counts
        // as a successful apply.
        return true;
    }
}
