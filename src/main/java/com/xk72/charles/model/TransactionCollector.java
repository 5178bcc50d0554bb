package com.xk72.charles.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A model tree visitor that collected all the transactions represented in all nodes passed to collectNodes().
 */
public final class TransactionCollector extends ModelTreeVisitor
{
    /**
     * Kept in visit order; the set gives fast duplicate checks.
     */
    private final List<Transaction> transactions;
    private final Set<Transaction> transactionSet = new HashSet<>();

    /**
     * Constructs a new TransactionCollector that will add transactions to a new List.
     * The contents of this list (which is passed into this constructor) may be accessed
     * later via a call to getTransactions().
     */
    public TransactionCollector()
    {
        this(new ArrayList<Transaction>());
    }

    /**
     * Constructs a new TransactionCollector that will add all the transactions to the given List.
     */
    public TransactionCollector(List<Transaction> transactions)
    {
        super();
        this.transactions = transactions;
    }

    public final void collectNodes(ModelNode[] nodes)
    {
        visitNodes(nodes);
    }

    /**
     * Walks referees breadth-first by growing txList while iterating; referees already collected
     * are not expanded. The gathered list is not added to transactions.
     */
    public final void collectReferees(Transaction tx)
    {
        synchronized (tx) {
            List<Transaction> txList = new ArrayList<>(tx.getReferees());
            for (int i = 0; i < txList.size(); i++) {
                Transaction refereeTx = txList.get(i);
                if (!transactionSet.contains(refereeTx)) {
                    txList.addAll(refereeTx.getReferees());
                }
            }
        }
    }

    @Override
    public final void visitTransaction(Transaction tx)
    {
        if (!transactionSet.contains(tx)) {
            transactions.add(tx);
            transactionSet.add(tx);
        }
    }

    /**
     * Returns the transactions list to which all Transactions have been added.
     */
    public final List<Transaction> getTransactions()
    {
        return transactions;
    }


}
