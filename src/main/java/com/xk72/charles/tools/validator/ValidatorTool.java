/*
 * Tool entry named Validator whose action is the main frame's shared validator action; the frame
 * instance must exist when getAction runs.
 */
package com.xk72.charles.tools.validator;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.tools.lib.ActionOnlyCharlesTool;

import javax.swing.Action;

public class ValidatorTool extends ActionOnlyCharlesTool {
    public ValidatorTool() {
        super("Validator");
    }

    @Override
    public Action getAction() {
        return CharlesFrame.getInstance().getActionSwitchboard().validatorAction;
    }
}
