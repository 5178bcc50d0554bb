/*
 * Holds a tree table together with the authorization and challenge maps it was built from, so code
 * holding this viewer can reach all three through the getters. The table is also passed to
 * ComponentViewer as the component to display.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.editors2.ComponentViewer;
import com.xk72.charles.lib.AuthorizationUtils.Authorization;
import com.xk72.charles.lib.AuthorizationUtils.Challenge;
import com.xk72.charles.model.Transaction;

import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;

public class AuthorizationViewer extends ComponentViewer {

    private final JTreeTable treeTable;
    private final Map<String, Authorization> authorizations;
    private final Map<String, Challenge> challenges;

    /**
     * Both maps are kept as the same references passed in; they are neither copied nor checked
     * here.
     */
    public AuthorizationViewer(@NonNull final Transaction transaction, final int where, @NonNull final JTreeTable treeTable, final Map<String, Authorization> authorizationMap, final Map<String, Challenge> challengeMap) {
        super(transaction, where, treeTable);
        this.treeTable = treeTable;
        authorizations = authorizationMap;
        challenges = challengeMap;
    }

    public final JTreeTable getTreeTable() {
        return treeTable;
    }

    public final Map<String, Authorization> getAuthorizations() {
        return authorizations;
    }

    public final Map<String, Challenge> getChallenges() {
        return challenges;
    }
}
