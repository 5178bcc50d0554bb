/*
 * Prints the product version name from the context and always reports success; setContext must be
 * called first.
 */
package com.xk72.charles.command;

import com.xk72.charles.CharlesContext;

public final class VersionCommand implements Command {
	private CharlesContext context;

	@Override
	public final boolean execute() {
		System.out.println("Charles Proxy " + context.getVersionName());
		return true;
	}

	@Override
	public final void setContext(CharlesContext CharlesContext) {
		context = CharlesContext;
	}
}
