/*
 * Swing tree table for the protobuf body viewer that sizes its columns to their content before
 * every layout pass and shows unset content in italics. A cell is italic when its row's node is a
 * ContentNode that is not set: in column 0 for any such node, and also in column 2 when that node
 * is a MessageNode.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.utils.TableUtils;

import java.awt.Component;
import java.awt.Font;

import javax.swing.table.TableCellRenderer;

class AbstractProtocolBuffersTreeBodyViewerClosure extends JTreeTable {
    final ProtobufBodyViewer owner;

    AbstractProtocolBuffersTreeBodyViewerClosure(final ProtobufBodyViewer owner, final TreeTableModel model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void doLayout() {
        TableUtils.sizeColumnsToContent(this);
        super.doLayout();
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
        var c = super.prepareRenderer(renderer, row, col);
        var node = nodeForRow(row);
        var disable = (node instanceof ContentNode) && !((ContentNode)node).isSet();
        disable = disable && ((col == 0) || ((node instanceof MessageNode) && (col == 2)));

        var f = c.getFont();
        // Renderer components are reused across cells, so the plain branch undoes italics left
        // over from an earlier cell.
        if (disable && !f.isItalic()) {
            var nf = f.deriveFont(Font.ITALIC);
            c.setFont(nf);
        } else if (!disable && f.isItalic()) {
            var nf = f.deriveFont(Font.PLAIN);
            c.setFont(nf);
        }
        return c;
    }
}
