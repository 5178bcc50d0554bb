/*
 * Opens a file in the running application on the Swing event thread. main takes the path from its
 * first argument and queues this Runnable. The Runnable opens the file through the file manager,
 * shows an error dialog on IOException, and then activates the application whether or not the open
 * succeeded.
 */
package com.xk72.charles.windows;

import com.xk72.charles.CharlesContext;
import com.xk72.util.NameUtils;

import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

public class WindowsDDEManager$Execute implements Runnable {
	private final String path;

	public static void main(String[] args) {
		// args must hold at least one element, or an ArrayIndexOutOfBoundsException is thrown
		// before anything is queued.
		SwingUtilities.invokeLater(new WindowsDDEManager$Execute(args[0]));
	}

	private WindowsDDEManager$Execute(String path) {
		this.path = path;
	}

	@Override
	public void run() {
		try {
			CharlesContext.getInstance().getFileManager().open(new File(path));
		} catch (IOException ex) {
			WindowsDDEManager.LOG.warn(ex.toString(), ex);
			CharlesContext.getInstance().error(
					"Open Failed",
					"Charles could not open this file due to the following error: "
							+ NameUtils.describe(ex));
		}

		CharlesContext.getInstance().activate();
	}
}
