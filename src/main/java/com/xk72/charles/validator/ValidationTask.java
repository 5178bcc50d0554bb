/*
 * Runs a batch of captured responses through online validation services in the background and
 * records each result on a ValidatorTransaction. The constructor sorts the selected nodes into
 * markup, feed and CSS transactions and then orders them. validate() builds a ValidatorSession
 * from them, calls the subclass's onValidated() hook and starts run() as a background task. run()
 * walks the list in order, optionally repeating each original request first, and posts the
 * response body to the validator for its type. It then parses the reply into a valid flag, counts
 * and messages, calling onTransactionDone() after each finished item; shouldValidate() can stop
 * the loop.
 */
package com.xk72.charles.validator;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.utils.NamedResource;
import com.xk72.charles.http2.BaseTransactionRunner;
import com.xk72.charles.http2.TransactionContext;
import com.xk72.charles.lib.FormUrlEncodedBodyBuilder;
import com.xk72.charles.lib.RequestBody;
import com.xk72.charles.lib.multipart.MultipartBodyBuilder;
import com.xk72.charles.model.AmfRpcComparator;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionUpdater;
import com.xk72.common.util.BackgroundTasks;
import com.xk72.proxy.ProxyChain;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.lib.BodyUtils;
import com.xk72.proxy.lib.UrlUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ValidationTask extends BaseTransactionRunner implements Runnable {
    /**
     * Event attribute name under which a buffered response body is stored; run() reads both the
     * repeated source response and the validator reply from this attribute rather than from the
     * event itself.
     */
    static final String responseBodyKey = ValidationTask.class.getName() + ".RESPONSE_BODY";

    /**
     * Built once in the constructor and then reordered by the comparator; validate() and run()
     * both iterate it in that order, so the session and the processing order match.
     */
    private List<ValidatorTransaction> transactions;
    /**
     * Set only through enableRepeat(); when true, run() re-executes each source request and
     * validates the fresh response instead of the captured one.
     */
    private boolean repeatMode;

    /**
     * Created by validate() and null until then, so subclasses can rely on it from onValidated()
     * onward.
     */
    protected ValidatorSession session;

    public ValidationTask(ModelNode[] nodes) {
        // The classifier splits the nodes into markup, feed and CSS groups; nodes that fall in
        // none of them get no ValidatorTransaction.
        TransactionClassifier classifier = new TransactionClassifier();
        classifier.classify(nodes);

        transactions = new ArrayList<>();
        // These type strings are the exact values run() compares against to pick a validator; any
        // other string makes run() throw IllegalArgumentException.
        addTransactions(classifier.getMarkup(), "markup");
        addTransactions(classifier.getFeeds(), "feed");
        addTransactions(classifier.getCss(), "css");

        // Sorting happens after all three groups are added, so run() follows the comparator's
        // order rather than markup, then feeds, then CSS.
        Collections.sort(transactions, new AmfRpcComparator());
    }

    private void addTransactions(List<Transaction> list, String type) {
        for (Transaction source : list) {
            transactions.add(new ValidatorTransaction(source, type));
        }
    }

    /**
     * Returns false after reporting an error through the context when the selection produced no
     * validatable transactions. Otherwise it registers every transaction in a new session, calls
     * onValidated(), hands this Runnable to BackgroundTasks and returns true.
     */
    public final boolean validate() {
        if (!transactions.isEmpty()) {
            session = new ValidatorSession();
            for (ValidatorTransaction transaction : transactions) {
                session.addValidatorTransaction(transaction);
            }
            // onValidated() runs before the background task is started, so it sees the session
            // with every transaction already added but before any validation begins.
            onValidated();
            BackgroundTasks.start(this);

            return true;
        }
        else {
            CharlesContext.getInstance().error("The selection did not contain any responses that are able to be validated.");
            return false;
        }
    }

    protected abstract void onValidated();

    /**
     * Extends the base preparation: after super, the event is marked with the do-not-record
     * attribute, its response body is buffered, and a ValidatorInterceptor is added to its chain.
     */
    @Override
    protected final void prepareEvent(Transaction transaction, ProxyChain chain, ProxyEvent event) {
        super.prepareEvent(transaction, chain, event);
        event.setAttribute("com.xk72.charles.ProxyManager.DONT_RECORD", Boolean.TRUE);
        event.setBufferResponseBody();
        chain.add(new ValidatorInterceptor());
    }

    // hook that subclasses can override to prevent the validation from running
    protected boolean shouldValidate() {
        return true;
    }

    /**
     * Called once for each transaction that run() finishes, whether it succeeded or failed; not
     * called for items skipped for having no parent or left when shouldValidate() stops the loop.
     */
    protected abstract void onTransactionDone();

    @Override
    public void run() {
        // One TransactionContext serves both the repeat requests and the validator requests of the
        // whole batch, and is closed in the finally block even when shouldValidate() ends the loop
        // early.
        TransactionContext context = new TransactionContext(false);
        try {
            // index counts finished transactions and only gates the pause below, so the first
            // processed item is sent at once.
            int index = 0;
            int numberTransactions = transactions.size();
            for (ValidatorTransaction transaction : transactions) {
                // Checked before each item, so returning here leaves the current and all later
                // transactions untouched and not marked complete.
                if (!shouldValidate()) {
                    return;
                }

                // Transactions without a parent are skipped without being marked complete and
                // without advancing index.
                if (transaction.getParent() == null) {
                    continue;
                }

                // Waits one second before every item after the first finished one; an interrupt
                // only cuts the pause short and the loop carries on.
                if (index > 0) {
                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                    }
                }

                String content;
                if (repeatMode) {
                    Transaction sourceTransaction = transaction.getSource();

                    ProxyEvent source;
                    try {
                        // If repeating the original request throws IOException or ProxyException,
                        // the transaction is marked failed and complete with that exception, and
                        // the validator is never contacted for it.
                        source = execute(sourceTransaction, context);
                    }
                    catch (IOException e) {
                        transaction.setFailed(true);
                        transaction.setException(e);
                        transaction.setComplete(true);
                        index++;
                        onTransactionDone();
                        continue;
                    }
                    catch (ProxyException e) {
                        transaction.setFailed(true);
                        transaction.setException(e);
                        transaction.setComplete(true);
                        index++;
                        onTransactionDone();
                        continue;
                    }

                    // The repeated response is copied into a new Transaction whose body comes from
                    // the buffered attribute. That transaction replaces the source, so later
                    // reads, such as the Content-Type used for markup and the viewers, see the
                    // repeated response.
                    Transaction updatedSource = new Transaction();
                    TransactionUpdater.copyEvent(updatedSource, source);
                    
                    updatedSource.setResponseBody((byte[])source.getAttribute(responseBodyKey));
                    content = updatedSource.getDecodedResponseBodyAsString();
                    transaction.setSource(updatedSource);
                }
                else {
                    // Without repeat mode the captured response body, decoded to a string, is what
                    // gets validated.
                    content = transaction.getSource().getDecodedResponseBodyAsString();
                }

                URL requestUrl;
                RequestBody requestResource;
                try {
                    // Each type picks an endpoint and a body format. Markup is sent as a resource
                    // carrying the source's Content-Type; feeds go as a UTF-8 URL-encoded form and
                    // CSS as a UTF-8 multipart form, both requesting SOAP 1.2 output.
                    if (transaction.getType().equals("markup")) {
                        requestUrl = UrlUtil.parseUrl("https://validator.w3.org/nu/?out=gnu");
                        requestResource = new NamedResource(
                                transaction.getSource().getResponseHeader().get("Content-Type"), content);
                    }
                    else if (transaction.getType().equals("feed")) {
                        requestUrl = UrlUtil.parseUrl("http://validator.w3.org/feed/check.cgi");
                        FormUrlEncodedBodyBuilder formBuilder = new FormUrlEncodedBodyBuilder();
                        formBuilder.setCharset("UTF-8");
                        formBuilder.addField("rawdata", content);
                        formBuilder.addField("manual", "1");
                        formBuilder.addField("output", "soap12");
                        requestResource = formBuilder;
                    }
                    else if (transaction.getType().equals("css")) {
                        requestUrl = UrlUtil.parseUrl("http://jigsaw.w3.org/css-validator/validator");
                        MultipartBodyBuilder multipartBuilder = new MultipartBodyBuilder();
                        multipartBuilder.setCharset("UTF-8");
                        multipartBuilder.addField("text", content);
                        multipartBuilder.addField("output", "soap12");
                        multipartBuilder.addField("profile", "css3");
                        requestResource = multipartBuilder;
                    }
                    else {
                        throw new IllegalArgumentException("Invalid ValidatorTransaction type: " + transaction.getType());
                    }
                }
                catch (MalformedURLException e) {
                    // The endpoint strings are constants, so a parse failure escapes run() as an
                    // IllegalStateException instead of failing one transaction.
                    throw new IllegalStateException("Invalid validator URL", e);
                }

                HttpFields header = new HttpFields();
                header.setField("Content-Type", requestResource.getContentType());
                byte[] requestBody;
                try {
                    // Encoding the body can throw IOException, which fails the transaction the
                    // same way a request error does.
                    requestBody = requestResource.getBytes();
                }
                catch (IOException e) {
                    transaction.setFailed(true);
                    transaction.setException(e);
                    transaction.setComplete(true);
                    index++;
                    onTransactionDone();
                    continue;
                }
                // Content-Length is the byte count of the encoded body, so a 2048-byte body gives
                // "2048". Host comes from the endpoint URL, and Connection: close asks the service
                // to end the connection after replying.
                header.setField("Content-Length", "" + requestBody.length);
                header.setField("Host", requestUrl.getHost());
                // The User-Agent carries the application's version name from the context.
                header.setField("User-Agent", "Charles/" + CharlesContext.getInstance().getVersionName());
                header.setField("Connection", "close");

                // The validator call is a hand-built HTTP/1.1 POST transaction executed through
                // this runner with the shared context.
                Transaction validatorTransaction = new Transaction();
                validatorTransaction.setProtocol("http");
                validatorTransaction.setURL(requestUrl);
                validatorTransaction.setMethod("POST");
                validatorTransaction.setProtocolVersion("HTTP/1.1");
                validatorTransaction.setRequestHeader(header);
                validatorTransaction.setRequestBody(requestBody);
                ProxyEvent responseEvent;
                try {
                    // Request failures are handled exactly like failures of the repeated request
                    // above.
                    responseEvent = execute(validatorTransaction, context);
                }
                catch (ProxyException e) {
                    transaction.setFailed(true);
                    transaction.setException(e);
                    transaction.setComplete(true);
                    index++;
                    onTransactionDone();
                    continue;
                }
                catch (IOException e) {
                    transaction.setFailed(true);
                    transaction.setException(e);
                    transaction.setComplete(true);
                    index++;
                    onTransactionDone();
                    continue;
                }

                // Only a COMPLETE event with HTTP 200 is parsed; any other status or event state
                // marks the transaction failed with no exception stored.
                if (responseEvent.getStatus() == ProxyEventStatus.COMPLETE && ((HttpFields)responseEvent.getResponseHeader()).getResponseStatus() == 200) {
                    String validatorStatus = responseEvent.getResponseHeader().get("X-W3C-Validator-Status");
                    // The item is valid only when the status header is present and equals "valid"
                    // ignoring case, e.g. "Valid". A missing header leaves the decision to the
                    // parser further down.
                    transaction.setValid(validatorStatus != null && validatorStatus.equalsIgnoreCase("valid"));

                    String errorCount = responseEvent.getResponseHeader().get("X-W3C-Validator-Errors");
                    String warningCount = responseEvent.getResponseHeader().get("X-W3C-Validator-Warnings");
                    // Integer.parseInt throws NumberFormatException for a missing or non-numeric
                    // header, so failing on the error count also skips the warning count. Either
                    // way the counts stay as they were.
                    try {
                        transaction.setErrorCount(Integer.parseInt(errorCount));
                        transaction.setWarningCount(Integer.parseInt(warningCount));
                    }
                    catch (NumberFormatException e) {
                    }

                    byte[] encodedBody = (byte[])responseEvent.getAttribute(responseBodyKey);
                    try {
                        ResultParser parser;
                        String contentType = BodyUtils.contentType(responseEvent.getResponseHeader());
                        // Only a text/plain reply uses TextResultParser; any other content type,
                        // including none, uses the XML parser.
                        if ("text/plain".equals(contentType)) {
                            parser = new TextResultParser();
                        }
                        else {
                            parser = new XmlResultParser();
                        }

                        String decodedBody = BodyUtils.decodeBody(responseEvent.getResponseHeader(), encodedBody);
                        parser.parse(responseEvent.toURL(), decodedBody);
                        transaction.setWarnings(parser.getWarnings());
                        transaction.setErrors(parser.getErrors());
                        // Parsed counts fill in only what the headers did not supply. For example,
                        // no warnings header but 4 parsed warnings gives a warning count of 4.
                        // With no status header, the item is valid only when both parsed lists are
                        // empty.
                        if (warningCount == null) {
                            transaction.setWarningCount(parser.getWarnings().size());
                        }
                        if (errorCount == null) {
                            transaction.setErrorCount(parser.getErrors().size());
                        }
                        if (validatorStatus == null) {
                            transaction.setValid(parser.getWarnings().isEmpty() && parser.getErrors().isEmpty());
                        }
                    }
                    catch (ValidatorException e) {
                        transaction.setFailed(true);
                        transaction.setException(e);
                    }
                    catch (IOException e) {
                        transaction.setFailed(true);
                        transaction.setException(e);
                    }
                }
                else {
                    transaction.setFailed(true);
                }
                // Reached on every path that did not continue early, so each processed item ends
                // complete, counted and reported.
                transaction.setComplete(true);
                index++;
                onTransactionDone();
            }
        }
        finally {
            context.close();
        }
    }

    /**
     * run() reads the flag anew for each item, so a call after validate() affects only the items
     * reached afterwards.
     */
    public final void enableRepeat() {
        this.repeatMode = true;
    }
}
