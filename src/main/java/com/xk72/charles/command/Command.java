package com.xk72.charles.command;

import com.xk72.charles.CharlesContext;

/**
 * A command-line command; setContext is called before execute.
 */
public interface Command {
	/**
	 * @return true if the command completed successfully
	 */
	boolean execute() throws CommandException;

	void setContext(CharlesContext context);
}
