/*
 * Shows an AMF message body as an editable tree table and writes it back on save. The body is
 * deserialized into an AmfStream, wrapped under a root property and given to an AMFValueEditor
 * model. The row keeps both the table and that same AmfStream. Saving serializes that object,
 * which the tree edits act on, and replaces the body of the row's transaction part with the
 * resulting bytes.
 */
package com.xk72.charles.gui.transaction.editors.amf;

import com.xk72.amf.AMFDeserializer;
import com.xk72.amf.AMFSerializer;
import com.xk72.amf.AmfStream;
import com.xk72.amf.DefaultAMFSerializer;
import com.xk72.amf.NotAMFException;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.tree.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.tree.TreeExpansionHandler;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.viewers.amf.AMFTreeMouseListener;
import com.xk72.charles.gui.transaction.viewers.amf.AbstractAMFViewer;
import com.xk72.charles.gui.transaction.viewers.lib.RootProperty;
import com.xk72.charles.gui.transaction.viewers.lib.TransactionViewerException;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.model.Transaction;

import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.eclipse.jdt.annotation.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AMFBodyEditor extends AbstractAMFViewer {

    private static final Logger logger = LoggerFactory.getLogger(AMFBodyEditor.class);

    public AMFBodyEditor() {
        super(AMFBodyRow.class);
    }

    @Override
    public final String getTitle() {
        return "AMF";
    }

    /**
     * Returns null when there is no body stream. Data that isn't AMF and read failures both become
     * a TransactionViewerException with a message for the user.
     */
    private AMFBodyRow renderViewer(@NonNull Transaction transaction, int log) throws TransactionViewerException {
    	InputStream inStream = getBodyStream(transaction, log);

        if (inStream != null) {
            try {
                AmfStream amlMessage = new AMFDeserializer().read(inStream);
                AMFValueEditor model = new AMFValueEditor(new RootProperty("AMF Message", amlMessage));
                final JTreeTable treeTable = new JTreeTable(model) {
					@Override
					public void doLayout() {
						// Column widths are refitted to their content on every layout, before the
						// normal layout runs.
						TableUtils.sizeColumnsToContent(this);
						super.doLayout();
					}
                };

                treeTable.getTree().addTreeExpansionListener(new TreeExpansionHandler());
                treeTable.setDefaultEditor(TreeTableModel.class, new DefaultCellEditor(new JTextField()));
                // The type column's choices are the same labels that AMFValueEditor.setValueAt
                // converts between for column 1.
                JComboBox editor = new JComboBox(new String[] {"Boolean", "Number", "String", "Date", "Null", "Undefined"});
                treeTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(editor));

                treeTable.getTree().expandRow(2);
                // Rows are expanded from the bottom up, since expanding a row inserts its children
                // below it and would shift the indices of rows not yet visited.
                for (int row = treeTable.getTree().getRowCount() - 1; row >= 3; --row) {
                    treeTable.getTree().expandRow(row);
                    treeTable.getTree().expandRow(row+3);
                }

                treeTable.addMouseListener(new AMFTreeMouseListener(model, transaction));
                treeTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());

                TableUtils.styleTable(treeTable);

                return new AMFBodyRow(transaction, log, treeTable, amlMessage);
            } catch (NotAMFException e) {
            	// For data that isn't AMF the cause is dropped; the message points the user to the
            	// Text view instead.
            	final String message = "The data is not valid AMF. Please check the Text view to see if it contains unexpected data.";
                throw new TransactionViewerException(message);
            } catch (IOException e) {
            	final String message = "The data could not be parsed as AMF";
                throw new TransactionViewerException(message, e);
            }
        }

        return null;
    }

    private static boolean saveAmf(boolean b, @NonNull AMFBodyRow v) {
        // Commits an open cell edit first so it reaches the message before serialization.
        TableUtils.stopAllEditing((Container) v.getTable());

        AMFSerializer serializer = new DefaultAMFSerializer();

        try {
        	AmfStream amfStream = v.getAmfMessage();
        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	serializer.write(amfStream, baos);
        	byte[] body = baos.toByteArray();
        	setBody(v.getTransaction(), v.getPart(), body);

            return true;
        } catch (IOException e2) {
            logger.warn(e2.toString(), e2);
            if (!b) {
                CharlesContext.getInstance().error("Failed to serialize AMF tree: " + e2.getMessage());
            }
        }

        return false;
    }

    @Override
    protected final ViewerContent createViewer(@NonNull Transaction transaction, int row) throws TransactionViewerException {
        return renderViewer(transaction, row);
    }

    @Override
    protected final boolean saveRow(boolean b, @NonNull ViewerContent row) {
        return saveAmf(b, (AMFBodyRow) row);
    }
}
