/*
 * Single-column table model that lists each location pattern's location as text, with new rows
 * starting as DefaultLocationMatch instances. The constructor fills a new list with clones of the
 * given patterns, so adding, removing or reordering rows never changes the caller's list.
 */
package com.xk72.charles.gui.lib.table;

import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationPattern;

import java.util.ArrayList;
import java.util.List;

public class LocationsTableModel extends AbstractRowsTableModel<LocationPattern> {

  public LocationsTableModel(List<LocationPattern> rows) {
    super(new ArrayList<>(rows.size()));

    for (LocationPattern lm : rows) {
      this.rows.add(lm.clone());
    }
  }

  @Override
  public int getColumnCount() {
    return 1;
  }

  @Override
  public Object getValueAt(int row, int col) {
    switch (col) {
      case 0:
      Location loc = rows.get(row).getLocation();
      // A pattern with no location shows an empty cell instead of throwing.
      return loc != null ? loc.toString() : null;

      default:
      return null;
    }
  }

  @Override
  public Class<?> getColumnClass(int col) {
    // Column 0 is declared as String to match the text getValueAt returns; any other column has no
    // class.
    switch (col) {
      case 0:
      return String.class;

      default:
      return null;
    }
  }

  @Override
  public String getColumnName(int col) {
    switch (col) {
      case 0:
      return "Location";

      default:
      return null;
    }
  }

  @Override
  public LocationPattern newRow() {
    return new DefaultLocationMatch();
  }

}
