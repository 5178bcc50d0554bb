/*
 * Rewrites a transaction's phase timestamps from up to three fixed intervals, each optional (null
 * means unused). In the forward pass, request complete time is set to begin time plus
 * requestDuration, then response begin time to that plus responseDelay. When endDelay and an end
 * time exist, the times are recomputed backwards and override the forward results. For example,
 * with end 10000, endDelay 300, responseDelay 200 and requestDuration 50, response begin becomes
 * 9700, request complete 9500 and request begin 9450.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Transaction;

import java.util.Date;

final class TransactionTimeShifter {
    private final Long requestDuration;
    private final Long responseDelay;
    private final Long endDelay;

    TransactionTimeShifter(Long requestDuration, Long responseDelay, Long endDelay) {
        this.requestDuration = requestDuration;
        this.responseDelay = responseDelay;
        this.endDelay = endDelay;
    }

    public final void applyTo(Transaction transaction) {
        if (this.requestDuration != null && transaction.getRequestBeginTime() != null) {
            transaction.setRequestCompleteTime(new Date(transaction.getRequestBeginTime().getTime() + this.requestDuration));
        }
        // This reads the request complete time just set above, so the two forward steps must stay
        // in this order.
        if (this.responseDelay != null && transaction.getRequestCompleteTime() != null) {
            transaction.setResponseBeginTime(new Date(transaction.getRequestCompleteTime().getTime() + this.responseDelay));
        }
        // When an end delay is known, the times are recomputed backwards from the end time
        if (this.endDelay != null && transaction.getEndTime() != null) {
            transaction.setResponseBeginTime(new Date(transaction.getEndTime().getTime() - this.endDelay));
            if (this.responseDelay != null) {
                transaction.setRequestCompleteTime(new Date(transaction.getResponseBeginTime().getTime() - this.responseDelay));
                if (this.requestDuration != null) {
                    transaction.setRequestBeginTime(new Date(transaction.getRequestCompleteTime().getTime() - this.requestDuration));
                }
            }
        }
    }
}
