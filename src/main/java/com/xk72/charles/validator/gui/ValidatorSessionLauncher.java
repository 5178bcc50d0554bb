/*
 * A validation task whose onValidated creates a ValidatorSessionFrame for the task's session and
 * adds it to the main frame. shouldValidate and onTransactionDone both read sessionFrame, so they
 * depend on onValidated having run first; validation goes on only while that frame is open.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.validator.ValidationTask;

public final class ValidatorSessionLauncher extends ValidationTask {
	private ValidatorSessionFrame sessionFrame;

	public ValidatorSessionLauncher(ModelNode[] nodes) {
		super(nodes);
	}

	@Override
	protected final void onValidated() {
		sessionFrame = new ValidatorSessionFrame(session);
		CharlesFrame.getInstance().addFrame(sessionFrame);
	}

	@Override
	protected final boolean shouldValidate() {
		return !sessionFrame.isClosed();
	}

	@Override
	protected final void onTransactionDone() {
		sessionFrame.updateName();
	}
}
