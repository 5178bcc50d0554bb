/*
 * Model node holding the validation outcome for one captured transaction: flags, message lists and
 * counts, a type string and any exception. Text, time, size and location queries all delegate to
 * the source transaction, so a source must be set by the constructor or setSource before they are
 * used. Only setComplete notifies model listeners, so listeners see only the results set before
 * that call.
 */
package com.xk72.charles.validator;

import com.xk72.charles.model.HasStartTime;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelVisitor;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionSource;
import com.xk72.common.net.Location;

import java.util.Date;
import java.util.List;

public class ValidatorTransaction extends ModelNode implements HasStartTime, TransactionSource {
    private static final long serialVersionUID = -4963229498298035126L;
    private Transaction source;
    private boolean valid;
    private boolean complete;
    private boolean failed;
    /**
     * The counts are stored apart from the message lists and are not derived from them; callers
     * set both.
     */
    private int warningCount;
    private int errorCount;
    /**
     * These stay null until set; the node never creates the lists itself.
     */
    private List<ValidatorMessage> warnings;
    private List<ValidatorMessage> errors;
    private Exception exception;
    private String type;

    /**
     * Leaves source and type null, so the source must be set before any delegating method is
     * called.
     */
    public ValidatorTransaction() {
    }

    public ValidatorTransaction( Transaction source, String type ) {
        this.source = source;
        this.type = type;
    }

    @Override
    public void accept( ModelVisitor visitor ) {
        visitor.visitValidatorTransaction( this );
    }

    @Override
    public Transaction getSource() {
        return source;
    }

    public void setSource( Transaction source ) {
        this.source = source;
    }

    @Override
    public String toString() {
        // Display text is the source's, so a result node reads like the transaction it checks.
        return source.toString();
    }

    public String toUrlString() {
        return source.toUrlString();
    }

    public Date getEndTime() {
        return source.getEndTime();
    }

    @Override
    public Date getStartTime() {
        return source.getStartTime();
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid( boolean valid ) {
        this.valid = valid;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete( boolean complete ) {
        this.complete = complete;
        // The change event fires even when the value is unchanged, and listeners read the node's
        // state as it is at that moment.
        fireModelListenerModelChanged( new ModelEvent( this ) );
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed( boolean failed ) {
        this.failed = failed;
    }

    public Exception getException() {
        return exception;
    }

    public void setException( Exception exception ) {
        this.exception = exception;
    }

    public int getWarningCount() {
        return warningCount;
    }

    public void setWarningCount( int warningCount ) {
        this.warningCount = warningCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount( int errorCount ) {
        this.errorCount = errorCount;
    }

    public List<ValidatorMessage> getWarnings() {
        return warnings;
    }

    public void setWarnings( List<ValidatorMessage> warnings ) {
        this.warnings = warnings;
    }

    public List<ValidatorMessage> getErrors() {
        return errors;
    }

    public void setErrors( List<ValidatorMessage> errors ) {
        this.errors = errors;
    }

    public String getType() {
        return type;
    }

    public void setType( String type ) {
        this.type = type;
    }

    /**
     * Location and the size and timing figures below are those of the source transaction, not of
     * the validation itself.
     */
    @Override
    public Location toLocation() {
        return getSource().toLocation();
    }

    @Override
    public Date getEarliestStartTime() {
        return getSource().getEarliestStartTime();
    }

    @Override
    public Date getLatestTime() {
        return getSource().getLatestTime();
    }

    @Override
    public long getTotalRequestSize() {
        return getSource().getTotalRequestSize();
    }

    @Override
    public long getTotalResponseSize() {
        return getSource().getTotalResponseSize();
    }

    @Override
    public long getTotalSize() {
        return getSource().getTotalSize();
    }

    @Override
    public long getHandshakeSize() {
        return getSource().getHandshakeSize();
    }

    @Override
    public long getDuration() {
        return getSource().getDuration();
    }
}
