/*
 * Tallies validation results over a model tree. Every visited result counts toward the total and
 * adds its warning and error counts, while complete ones also count as failed, valid or invalid.
 * The counters only grow, so fresh totals need a new visitor.
 */
package com.xk72.charles.validator;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelTreeVisitor;

public final class ValidatorStatisticsVisitor
   extends ModelTreeVisitor
{
   private int total;
   private int completed;
   private int valid;
   private int invalid;
   private int failed;
   private int warningCount;
   private int errorCount;

   public final void processNodes(ModelNode[] nodes) {
      this.visitNodes(nodes);
   }

   @Override
   public final void visitValidatorTransaction(ValidatorTransaction transaction) {
      ++this.total;
      if (transaction.isComplete()) {
         ++this.completed;
         // Failed is checked first, so a complete result that failed counts as failed even if its
         // valid flag is true; exactly one of the three counters goes up.
         if (transaction.isFailed()) {
            ++this.failed;
         } else if (transaction.isValid()) {
            ++this.valid;
         } else {
            ++this.invalid;
         }
      }

      this.warningCount += transaction.getWarningCount();
      this.errorCount += transaction.getErrorCount();
   }

   public final int getTotal() {
      return this.total;
   }

   public final int getCompleted() {
      return this.completed;
   }

   public final int getValid() {
      return this.valid;
   }

   public final int getInvalid() {
      return this.invalid;
   }

   public final int getFailed() {
      return this.failed;
   }

   public final int getWarningCount() {
      return this.warningCount;
   }

   public final int getErrorCount() {
      return this.errorCount;
   }
}
