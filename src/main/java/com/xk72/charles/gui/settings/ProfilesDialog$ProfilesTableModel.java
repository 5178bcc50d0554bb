/*
 * Shows the context's profiles as a two-column table, an Active checkbox and the Name, for a
 * TableHelper, and turns table edits into profile operations on the dialog's context. Activating,
 * renaming, creating and confirmed deleting each call the context first and report any exception
 * through the context's error method. They then call refreshProfiles, which reloads the cached
 * names and current profile and fires row events. Between refreshes the table shows the context's
 * state as of the last reload. The row copy, move and list operations of ColumnFilterTarget throw
 * UnsupportedOperationException.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.table.ColumnFilterTarget;

import java.util.List;

import javax.swing.table.AbstractTableModel;

class ProfilesDialog$ProfilesTableModel extends AbstractTableModel implements ColumnFilterTarget<String> {
    /**
     * Names as last fetched from the context; null only until the constructor's first refresh.
     */
    private List<String> profiles = null;
    /**
     * Name of the active profile; the Active column is computed by comparing each row against it.
     */
    private String current = null;
    final ProfilesDialog dialog;

    ProfilesDialog$ProfilesTableModel(ProfilesDialog dialog) {
        super();
        this.dialog = dialog;
        refreshProfiles();
    }

    /**
     * Reloads both fields, then fires events sized by the change in count. For example, going from
     * 5 to 3 rows reports rows 0–2 updated and 3–4 deleted, and going from 3 to 5 reports rows 0–2
     * updated and 3–4 inserted.
     */
    private void refreshProfiles() {
        int oldSize = profiles == null ? 0 : profiles.size();
        profiles = dialog.ctx.getProfiles();
        current = dialog.ctx.getCurrentProfile();
        int newSize = profiles.size();
        if(newSize < oldSize) {
            fireTableRowsUpdated(0, newSize - 1);
            fireTableRowsDeleted(newSize, oldSize - 1);
        } else if(newSize > oldSize) {
            fireTableRowsUpdated(0, oldSize - 1);
            fireTableRowsInserted(oldSize, newSize - 1);
        } else
            fireTableRowsUpdated(0, oldSize - 1);
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Declaring Boolean for column 0 lets a JTable use its default checkbox renderer and
        // editor for the Active cell.
        if(columnIndex == 0) return Boolean.class;
        return String.class;
    }

    @Override
    public String getColumnName(int column) {
        switch(column) {
            case 0: return "Active";
            case 1: return "Name";
        }
        return null;
    }

    public int getRowCount() {
        return profiles.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        String profile = profiles.get(rowIndex);
        switch(columnIndex) {
            // True only for the row whose name equals the current profile, so at most one
            // name-matching row shows as checked.
            case 0: return profile.equals(current);
            case 1: return profile;
        }
        return null;
    }

    /**
     * The Name cell is editable unless the name is null or "default"; the Active column is
     * editable on every row.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if(columnIndex == 1) {
            String name = profiles.get(rowIndex);
            if(name == null || "default".equals(name))
                return false;
        }
        return true;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        String profile = profiles.get(rowIndex);
        if(columnIndex == 0) {
            // Only checking the box acts. Unchecking is ignored, and the refresh at the end
            // re-reads the active profile, so the box shows the context's state again.
            if(Boolean.TRUE.equals(aValue)) {
                try {
                    dialog.ctx.restoreProfile(profile);
                    current = profile;
                } catch(Exception e) {
                    dialog.ctx.error("Error", "Error restoring profile " + profile, e);
                }
            }
        } else if(columnIndex == 1) {
            String newName = String.valueOf(aValue);
            if(!newName.equals(profile)) {
                try {
                    dialog.ctx.renameProfile(profile, newName);
                    profiles.set(rowIndex, newName);
                    // A rename can affect which name is current, so the current name is re-read
                    // from the context rather than kept.
                    current = dialog.ctx.getCurrentProfile();
                } catch(Exception e) {
                    dialog.ctx.error("Error", "Error renaming profile.", e);
                }
            }
        }
        // Runs whether or not the operation succeeded, so a failed edit is replaced by what the
        // context actually holds.
        refreshProfiles();
    }

    /**
     * Proposes the first unused name. With "Untitled" and "Untitled 0" taken, the loop tries
     * "Untitled", then "Untitled 0", then returns "Untitled 1". The context's list is queried on
     * every pass.
     */
    public String newRow() {
        String ret = "Untitled";
        int tag = 0;

        while(dialog.ctx.getProfiles().contains(ret)) {
            ret = "Untitled " + tag;
            tag += 1;
        }

        return ret;
    }

    /**
     * Returns the new profile's row after the refresh, or -1 from indexOf when creation failed and
     * the name is absent.
     */
    public int addRow(String row) {
        try {
            dialog.ctx.createProfile(row);
        } catch(Exception e) {
            dialog.ctx.error("Error", "Error creating profile " + row, e);
        }
        refreshProfiles();

        return profiles.indexOf(row);
    }

    /**
     * A row is removable only if its name is non-null, is not "default" and is not the active
     * profile.
     */
    public boolean isRemovable(int row) {
        String profile = profiles.get(row);
        if(profile != null && !profile.equals("default") && !profile.equals(current))
            return true;
        else
            return false;
    }

    /**
     * When the two index arrays differ in length, the prompt adds a note about undeletable
     * profiles. Deletion proceeds only if the confirm dialog returns 0.
     */
    public void removeRows(int[] rows, int[] modelRows) {
        String msg = "Are you sure you want to delete all selected profiles? This action cannot be undone.";

        if(rows.length != modelRows.length)
            msg += " Note that the default profile and the currently active profile cannot be deleted.";

        if(0 == ExtendedJOptionPane.showConfirm(dialog, msg, "Delete Profiles")) {
            // Indices refer to the list as it was before deleting, which stays valid because the
            // refresh happens after the loop. A failure on one profile is reported and the loop
            // continues with the rest.
            for(int row : modelRows) {
                String profile = profiles.get(row);
                try {
                    dialog.ctx.deleteProfile(profile);
                } catch(Exception e) {
                    dialog.ctx.error("Error", "Error deleting profile " + profile, e);
                }
            }

            refreshProfiles();
        }
    }

    public String getRowAt(int model_row) {
        throw new UnsupportedOperationException();
    }
    public void setRowAt(int model_row, String row) {
        throw new UnsupportedOperationException();
    }
    public int[] shiftRows(int[] model_rows, int direction) {
        throw new UnsupportedOperationException();
    }
    public int[] moveRows(int[] model_rows, int offset) {
        throw new UnsupportedOperationException();
    }
    public List<String> getRows() {
        throw new UnsupportedOperationException();
    }
    public void setRows(List<String> rows) {
        throw new UnsupportedOperationException();
    }
}
