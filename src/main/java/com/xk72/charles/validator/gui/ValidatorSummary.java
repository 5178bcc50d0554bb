/*
 * A summary panel that shows validation counts in a Name/Value tree table: a Requests row with
 * Valid, Invalid, Failed and Waiting children, followed by Warnings and Errors rows. The
 * constructor builds these rows once. updateSummary fills their values from a
 * ValidatorStatisticsVisitor and then fires a column-model change.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.transaction.general.GeneralPanel;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.validator.ValidatorStatisticsVisitor;

public class ValidatorSummary extends GeneralPanel {
	private DefaultTreeTableNode requestsNode;
	private DefaultTreeTableNode warningsNode;
	private DefaultTreeTableNode errorsNode;

	public ValidatorSummary() {
		super();
		columnModel.addColumn("Name");
		columnModel.addColumn("Value", String.class);
		buildNodes();
	}

	/**
	 * The order of the children fixes indices 0 to 3, which updateSummary reads back through
	 * getChildAt. Adding or reordering children means updating those calls.
	 */
	protected void buildNodes() {
		DefaultTreeTableNode tmpNode = new DefaultTreeTableNode("Requests");
		tmpNode.add(new DefaultTreeTableNode("Valid"));
		tmpNode.add(new DefaultTreeTableNode("Invalid"));
		tmpNode.add(new DefaultTreeTableNode("Failed"));
		tmpNode.add(new DefaultTreeTableNode("Waiting"));
		requestsNode = tmpNode;
		rootNode.add(requestsNode);

		warningsNode = new DefaultTreeTableNode("Warnings");
		errorsNode = new DefaultTreeTableNode("Errors");
		rootNode.add(warningsNode);
		rootNode.add(errorsNode);
	}

	@Override
	public void updateSummary(ModelNode[] nodes) {
		ValidatorStatisticsVisitor statistics = new ValidatorStatisticsVisitor();
		// With null nodes nothing is analyzed, so every value comes from a fresh visitor's
		// defaults; refresh depends on this.
		if (nodes != null)
			statistics.analyze(nodes);

		requestsNode.setValue(statistics.getTotal());
		((DefaultTreeTableNode) requestsNode.getChildAt(0)).setValue(statistics.getValid());
		((DefaultTreeTableNode) requestsNode.getChildAt(1)).setValue(statistics.getInvalid());
		((DefaultTreeTableNode) requestsNode.getChildAt(2)).setValue(statistics.getFailed());
		((DefaultTreeTableNode) requestsNode.getChildAt(3)).setValue(statistics.getTotal()
				- statistics.getCompleted());

		warningsNode.setValue(statistics.getWarningCount());
		errorsNode.setValue(statistics.getErrorCount());

		columnModel.fireChanged();
	}

	@Override
	public final void refresh() {
		updateSummary((ModelNode[]) null);
	}
}
