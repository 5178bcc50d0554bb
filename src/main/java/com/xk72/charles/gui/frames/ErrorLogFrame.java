/*
 * Log panel titled Error Log that inherits all its behaviour from LogFrame.
 */
package com.xk72.charles.gui.frames;

public class ErrorLogFrame extends LogFrame implements Marker {

	public ErrorLogFrame() {
		super("Error Log");
	}

}
