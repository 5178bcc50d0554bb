/*
 * Builds the open-session and import actions once, at construction, and gives each this window
 * plus a menu label and a tooltip; one static logger is shared across the package.
 */
package com.xk72.charles.gui;

import javax.swing.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileManagerWindow extends com.xk72.charles.SessionLoader {
	static final Logger log = LoggerFactory.getLogger("com.xk72.charles.CharlesGUIFileManager");

	public final Action openSessionAction;
	public final Action importAction;

	public FileManagerWindow() {
		openSessionAction = new CharlesGUIFileManager$1(this, "Open Session\u2026", "Opens a previously saved Session");
		importAction = new CharlesGUIFileManager$2(this, "Import\u2026", "Import files into a Charles session");
	}
}
