/*
 * Writes edited authentication data back into a transaction's headers. The viewer row holds parsed
 * authorization and challenge entries keyed by header name. On save, any open table edit is
 * committed first. Then each entry is formatted again and put in place of the header with the same
 * name, in the headers selected for the row's transaction and part.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.treetable.ColumnTreeTableModel;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.transaction.viewers.gen.AuthenticationViewer;
import com.xk72.charles.gui.transaction.viewers.gen.AuthorizationViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.lib.AuthorizationUtils;
import com.xk72.charles.lib.AuthorizationUtils.Authorization;
import com.xk72.charles.lib.AuthorizationUtils.Challenge;
import com.xk72.proxy.Fields;

import java.awt.Container;

import org.eclipse.jdt.annotation.NonNull;

public final class AuthHeaderEditor extends AuthenticationViewer {

    @Override
    protected final ColumnTreeTableModel createNode(DefaultTreeTableNode root) {
        return new PropertyTreeTableModel(root);
    }

    /**
     * Replaces each header named in the row's authorization map, then each one named in its
     * challenge map, with the formatted entry. Removing before adding keeps the edited value from
     * sitting beside the old one. Returns true unconditionally.
     */
    @Override
    protected final boolean saveRow(boolean confirm, @NonNull ViewerContent row) {
        AuthorizationViewer auth = (AuthorizationViewer)row;

        // Commits any open cell edit so the maps reflect what the user typed before they are
        // formatted.
        TableUtils.stopAllEditing((Container) auth.getTreeTable());

        Fields fields = AbstractTransactionViewer.selectHeaders(auth.getTransaction(), auth.getPart());

        for (String name : auth.getAuthorizations().keySet()) {
            Authorization authorization = (Authorization) auth.getAuthorizations().get(name);
            String value = AuthorizationUtils.formatAuthorization(authorization);
            fields.removeField(name);
            fields.addField(name, value);
        }

        fields = AbstractTransactionViewer.selectHeaders(auth.getTransaction(), auth.getPart());

        for (String name : auth.getChallenges().keySet()) {
            Challenge challenge = (Challenge) auth.getChallenges().get(name);
            String value = AuthorizationUtils.formatChallenge(challenge);
            fields.removeField(name);
            fields.addField(name, value);
        }

        return true;
    }
}
