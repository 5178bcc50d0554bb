/*
 * Contract for a transaction viewer. It says whether it accepts a transaction for a given type and
 * shows it. It finds and shows search hits by row and clears itself. It also exposes its Swing
 * component, title, mouse listener hook and an optional popup menu.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseListener;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public interface TransactionViewer {

	@Nullable
	public TransactionViewer$ViewerContentType getContentType();

	public boolean acceptsTransaction(@NonNull Transaction transaction, int type);

	public void showTransaction(@NonNull Transaction transaction, int type);

	public Integer findRowForHit(@NonNull ModelNodeHit modelNodeHit);

	public void showHit(@NonNull ModelNodeHit modelNodeHit);

	public boolean toggleSearch(boolean show);

	public void clear();

	public int getSelectedRow();

	public void addViewerMouseListener(@NonNull MouseListener mouseListener);

	public String getTitle();

	@NonNull
	public JComponent getComponent();

	@Nullable
	public TransactionViewerPopupMenu getPopupMenu();

}
