/*
 * Read-only, scrollable text panel that collects timestamped log lines. Lines arrive through
 * println. attachToStdOutAndErr replaces System.out and System.err with tees, so all printed
 * output still reaches the original stream and also goes into this panel through LogPaneStream.
 * The panel also has a right-click listener bound to the startup configuration, a close action,
 * and a replacement for the action registered as clear.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.StartupConfiguration;
import com.xk72.charles.gui.actions.ActionRegistry;
import com.xk72.charles.gui.lib.SavableJPanel;
import com.xk72.charles.gui.utils.UIUtils;
import com.xk72.charles.lib.TeeOutputStream;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LogFrame extends SavableJPanel {

	public static final Level DEBUG_LEVEL = Level.FINE;

	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	final JTextArea logPane;

	public LogFrame(String name) {
		super(name);

		final StartupConfiguration startupConfiguration = CharlesContext.getInstance().getConfiguration().getStartupConfiguration();

		logPane = new JTextArea();
		logPane.setEditable(false);
		UIUtils.styleText(logPane, true);
		logPane.addMouseListener(new LogPopupListener(startupConfiguration));
		final JScrollPane logScrollPane = new JScrollPane(logPane);
		UIUtils.styleScrollPane(logScrollPane);

		add(logScrollPane, BorderLayout.CENTER);

		setCloseAction(new LogFrameClosure2(this, "Close " + name));
	}

	@Override
	public Component getInitialFocusComponent() {
		return logPane;
	}

	public void println(String s) {
		// Locking logPane serialises appends from several threads. It also covers the shared
		// SimpleDateFormat, which is not safe for concurrent use.
		synchronized (logPane) {
			logPane.append(sdf.format(new Date()) + "\t" + s + "\n");
		}
	}

	public void attachToStdOutAndErr() {
		System.setOut(new PrintStream(new TeeOutputStream(System.out, new LogPaneStream(this))));
		System.setErr(new PrintStream(new TeeOutputStream(System.err, new LogPaneStream(this))));
	}

	@Override
	protected void saveToFile(File selectedFile) {
	}

	@Override
	public void switchActions(ActionRegistry registry) {
		super.switchActions(registry);
		registry.getAction("clear").setAction(new LogFrameClosure3(this, "Clear " + getTitle()));
	}

}
