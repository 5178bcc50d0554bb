/*
 * Tree table for diffs that tints each row by the state the DiffTreeTableModel reports for the
 * row's node, using the colors defined on DiffLineCellRenderer with darker shades for selected
 * rows. The table must be built on a DiffTreeTableModel, since prepareRenderer casts to it.
 */
package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;

import java.awt.Component;

import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class DiffJTreeTable extends JTreeTable {

    public DiffJTreeTable(TreeTableModel treeTableModel) {
        super(treeTableModel);
        prepareStyle();
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
        final Component component = super.prepareRenderer(renderer, row, col);
        // Selection is ignored while printing, so printed output shows diff colors without
        // selection highlighting.
        final boolean selected = !isPaintingForPrint() && isRowSelected(row);
        final Object treeNode = nodeForRow(row);
        final DiffTreeTableModel diffTreeTableModel = (DiffTreeTableModel)getTreeTableModel();
        // States 1, 2 and 3 map to green, red and orange; 99 uses the normal table colors when the
        // row is expanded and a lighter orange when collapsed; any other state gets the plain
        // table colors.
        switch (diffTreeTableModel.getState(treeNode)) {
            case 1 : {
                if (selected) {
                    component.setBackground(DiffLineCellRenderer.GREEN_DARK);
                } else {
                    component.setBackground(DiffLineCellRenderer.GREEN);
                }
                break;
            }
            case 2 : {
                if (selected) {
                    component.setBackground(DiffLineCellRenderer.RED_DARK);
                } else {
                    component.setBackground(DiffLineCellRenderer.RED);
                }
                break;
            }
            case 3 : {
                if (selected) {
                    component.setBackground(DiffLineCellRenderer.ORANGE_DARK);
                } else {
                    component.setBackground(DiffLineCellRenderer.ORANGE);
                }
                break;
            }
            case 99 : {
                if (tree.isExpanded(row)) {
                    if (selected) {
                        component.setBackground(UIManager.getColor("Table.selectionBackground"));
                    } else {
                        component.setBackground(UIManager.getColor("Table.background"));
                    }
                } else {
                    component.setBackground(DiffLineCellRenderer.ORANGE.brighter());
                }
                break;
            }
            // Resetting the background matters because the same renderer component is reused for
            // every cell, so a color set for one row would otherwise carry over to the next.
            default : {
                if (selected) {
                    component.setBackground(UIManager.getColor("Table.selectionBackground"));
                } else {
                    component.setBackground(UIManager.getColor("Table.background"));
                }
                break;
            }
        }
        return component;
    }

    /**
     * Removes the Quaqua.Tree.style client property from the inner tree; the constructor calls
     * this right after super.
     */
    public void prepareStyle() {
        getTree().putClientProperty("Quaqua.Tree.style", null);
    }

}
