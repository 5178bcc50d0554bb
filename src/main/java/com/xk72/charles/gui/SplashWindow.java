package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.LicenseValidator;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * The window shown while the program starts: its version, what it is doing and whether it is
 * registered. A click closes it.
 */
public class SplashWindow extends JWindow {
    private final JLabel status = new JLabel(" ", SwingConstants.CENTER);
    private final JLabel registration = new JLabel(" ", SwingConstants.CENTER);
    private volatile int delay;

    public SplashWindow() {
        final JPanel panel = new JPanel(new GridLayout(0, 1, 0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(24, 32, 24, 32));
        panel.add(new JLabel("HTTP debugging proxy " + CharlesContext.getInstance().getVersionName(), SwingConstants.CENTER));
        panel.add(registration);
        panel.add(status);
        getContentPane().add(panel, BorderLayout.CENTER);
        addMouseListener(new SplashCloseMouseListener(this));
        pack();
        setLocationRelativeTo(null);
    }

    public void showStatus(String message) {
        status.setText(message);
    }

    /**
     * Says that the program is not registered, and that it starts once the delay is over.
     */
    public void showSharewareStatus() {
        registration.setText("Unregistered: starting shortly");
    }

    public void showRegistrationStatus() {
        registration.setText(LicenseValidator.isRegistered() ? "Registered to " + LicenseValidator.getRegisteredName() : "Unregistered");
    }

    /**
     * @param seconds how long executeDelay waits
     */
    public void setDelay(int seconds) {
        delay = seconds;
    }

    /**
     * Waits out the delay on the calling thread.
     */
    public void executeDelay() {
        try {
            Thread.sleep(delay * 1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void close() {
        dispose();
    }
}
