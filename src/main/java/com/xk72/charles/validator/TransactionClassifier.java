/*
 * Walks model nodes and sorts completed transactions into HTML, feed and CSS lists by response
 * MIME type. Validator result nodes are unwrapped to their source transaction first. The lists
 * keep accumulating across calls.
 */
package com.xk72.charles.validator;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelTreeVisitor;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.lib.BodyUtils;

final class TransactionClassifier
   extends ModelTreeVisitor
{
   private final UniqueTransactionResponseList htmlResponses = new UniqueTransactionResponseList();
   private final UniqueTransactionResponseList feedResponses = new UniqueTransactionResponseList();
   private final UniqueTransactionResponseList cssResponses = new UniqueTransactionResponseList();

   public final void processNodes(ModelNode[] nodes) {
      this.visitNodes(nodes);
   }

   @Override
   public final void visitValidatorTransaction(ValidatorTransaction validatorTransaction) {
      this.visitTransaction(validatorTransaction.getSource());
   }

   @Override
   public final void visitTransaction(Transaction transaction) {
      // Only complete transactions with a response header, a body and no exception qualify, and a
      // 3xx response only if its decoded body is non-empty: a 304 with 0 bytes is skipped, while a
      // 302 with 120 bytes is kept.
      if (transaction.getResponseHeader() != null && transaction.hasResponseBody() && transaction.getStatus() == ProxyEventStatus.COMPLETE && transaction.getException() == null && (transaction.getResponseStatus() / 100 != 3 || transaction.getDecodedResponseSize() > 0L)) {
         String mimeType;
         if ("text/html".equals(mimeType = BodyUtils.getMimeType(transaction.getResponseHeader())) || "application/xhtml+xml".equals(mimeType)) {
            this.htmlResponses.add(transaction);
         }

         // The three checks are independent, so a type that passes both the HTML test and
         // BodyUtils.isXml is added to two lists.
         if ("application/rss+xml".equals(mimeType) || "application/atom+xml".equals(mimeType) || BodyUtils.isXml(mimeType)) {
            this.feedResponses.add(transaction);
         }

         if ("text/css".equals(mimeType)) {
            this.cssResponses.add(transaction);
         }

      }
   }

   public final UniqueTransactionResponseList getHtmlResponses() {
      return this.htmlResponses;
   }

   public final UniqueTransactionResponseList getFeedResponses() {
      return this.feedResponses;
   }

   public final UniqueTransactionResponseList getCssResponses() {
      return this.cssResponses;
   }
}
