/*
 * Keeps table rows in a plain list and implements row editing: append, replace, remove, shift by a
 * step, and move to an insertion point. Every structural change sets the dirty flag and fires a
 * table event so attached views refresh. Subclasses supply the columns and newRow. getRows and
 * setRows share the live list with callers instead of copying it, so outside edits to that list
 * bypass the dirty flag and events.
 */
package com.xk72.charles.gui.lib.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.eclipse.jdt.annotation.Nullable;

import com.xk72.charles.gui.lib.RowModel;

public abstract class AbstractRowsTableModel<@Nullable T> extends AbstractTableModel implements RowModel, ColumnFilterTarget<T> {

  protected boolean dirty;
  protected List<T> rows;

  public AbstractRowsTableModel() {
    this(new ArrayList<>());
  }

  public AbstractRowsTableModel(List<T> rows) {
    this.rows = rows;
  }

  @Override
  public final int getRowCount() {
    return rows.size();
  }

  @Override
  public abstract T newRow();

  /**
   * Add a new row.
   *
   * @return The new index position of the row
   */
  @Override
  public int addRow(T record) {
    rows.add(record);
    setDirty();
    // add appends, so the inserted row is always the last index.
    fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    return rows.size() - 1;
  }

  @Override
  public boolean isRemovable(int row) {
    return true;
  }

  /**
   * Remove some rows.
   */
  @Override
  public final void removeRows(int[] selectedRows, int[] rowIndices) {
    // The caller's array is sorted in place. Removing from the highest index down keeps the lower
    // indices valid; for example [3, 1] becomes [1, 3], row 3 goes first, then row 1. Indices
    // outside the list are skipped silently.
    Arrays.sort(rowIndices);

    for (int i = rowIndices.length - 1; i >= 0; i--) {
      int index = rowIndices[i];

      if (index >= 0 && index < rows.size()) {
        removeRow(index);
      }
    }
  }

  public void removeRow(int index) {
    rows.remove(index);
    setDirty();
    fireTableRowsDeleted(index, index);
  }

  @Override
  public final List<T> getRows() {
    return rows;
  }

  @Override
  public final void setRows(List<T> rows) {
    this.rows = rows;
    setDirty();
    fireTableDataChanged();
  }

  @Override
  public final T getRowAt(int row) {
    // Rows past the end return null instead of throwing; a negative index still reaches List.get.
    if (row < rows.size()) {
      return rows.get(row);
    } else {
      return null;
    }
  }

  @Override
  public void setRowAt(int row, T record) {
    if (row < rows.size()) {
      rows.set(row, record);
      setDirty();
      fireTableRowsUpdated(row, row);
    }
  }

  @Override
  public int[] shiftRows(int[] rowIndices, int direction) {
    // The caller's array is sorted in place, updated, and returned. Moving up handles rows from
    // the lowest index and moving down from the highest, so each moved row lands in a slot its
    // neighbours have already left.
    Arrays.sort(rowIndices);

    if (direction < 0) { // Up
      for (int i = 0; i < rowIndices.length; i++) {
        int current = rowIndices[i];
        int dest = Math.max(current + direction, 0);

        // Stops at the first row that cannot move. For example, shifting [0, 2] up by 1 gives dest
        // 0 for row 0, so row 2 stays put as well.
        if (dest == current) {
          break;
        }

        rows.add(dest, rows.remove(current));
        rowIndices[i] = dest;
      }
    } else { // Down
      for (int i = rowIndices.length - 1; i >= 0; i--) {
        int current = rowIndices[i];
        // Destination is clamped to the last row, mirroring the clamp to 0 when moving up.
        int dest = Math.min(current + direction, rows.size() - 1);

        if (dest == current) {
          break;
        }

        rows.add(dest, rows.remove(current));
        rowIndices[i] = dest;
      }
    }

    setDirty();
    fireTableDataChanged();
    return rowIndices;
  }

  @Override
  public int[] moveRows(int[] rowIndices, int insertAt) {
    // Works on a sorted copy, so the caller's array keeps its order.
    int[] indices = Arrays.copyOf(rowIndices, rowIndices.length);
    Arrays.sort(indices);

    Object[] moved = new Object[indices.length];

    for (int i = indices.length - 1; i >= 0; i--) {
      moved[i] = rows.remove(indices[i]);

      // Each removed row that sat before the insertion point shifts that point down by one. For
      // example, with five rows, indices [1, 3] and insertAt 4: removing 3 gives 3, removing 1
      // gives 2, so the rows land at 2 and 3.
      if (insertAt > indices[i]) {
        insertAt--;
      }
    }

    int[] newIndices = new int[indices.length];

    for (int i = 0; i < moved.length; i++) {
      @SuppressWarnings("unchecked")
      T moved0 = (T) moved[i];
      rows.add(insertAt + i, moved0);
      newIndices[i] = insertAt + i;
    }

    setDirty();
    fireTableDataChanged();
    return newIndices;
  }

  @Override
  public boolean isDirty() {
    return dirty;
  }

  /**
   * Sets the flag only and fires no table event, so a caller can clear it after saving without
   * redrawing the table.
   */
  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  @Override
  public void setDirty() {
    setDirty(true);
  }

}
