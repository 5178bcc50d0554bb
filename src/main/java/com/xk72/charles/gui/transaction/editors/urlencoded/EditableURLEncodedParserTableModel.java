/*
 * Table model that presents the parser's name/value pairs as an editable two-column Name/Value
 * table. Reads and writes go straight to each row's NameValuePair, every cell is editable and
 * every column reports String. newRow supplies blank pairs for rows added through the table.
 */
package com.xk72.charles.gui.transaction.editors.urlencoded;

import com.xk72.charles.gui.lib.table.AbstractRowsTableModel;
import com.xk72.charles.lib.NameValuePair;
import com.xk72.charles.lib.UrlEncodedParser;

public class EditableURLEncodedParserTableModel extends AbstractRowsTableModel<NameValuePair> {
        public EditableURLEncodedParserTableModel(UrlEncodedParser state) {
            super(state.getPairs());
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return String.class;
        }

        @Override
        public String getColumnName(int column) {
            // Any column other than 0 is reported as Value.
            if (column == 0) {
                return "Name";
            } else {
                return "Value";
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            NameValuePair pair = getRowAt(rowIndex);
            if (columnIndex == 0) {
                return pair.getName();
            } else {
                return pair.getValue();
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            NameValuePair pair = getRowAt(rowIndex);
            
            // Null rows and column indexes above 1 are ignored.
            if (pair != null) {
                if (columnIndex == 0) {
                    pair.setName((String)aValue);
                } else if (columnIndex == 1) {
                    pair.setValue((String)aValue);
                }
            }
        }

        @Override
        public NameValuePair newRow() {
            // A blank pair with nothing set, used as the starting content of an added row.
            return new NameValuePair();
        }
    }
