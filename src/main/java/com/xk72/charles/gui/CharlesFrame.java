package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * The main window. Its status bar tells what the program is doing; closing it ends the program.
 */
public class CharlesFrame extends JFrame {
    private static volatile CharlesFrame instance;

    final CharlesContext ctx;
    private final JLabel statusLabel = new JLabel(" ");

    public CharlesFrame(CharlesContext ctx) {
        super("HTTP debugging proxy");
        this.ctx = ctx;
        instance = this;
    }

    /**
     * The main window, or null before it is made.
     */
    public static CharlesFrame getInstance() {
        return instance;
    }

    /**
     * Lays the window out, sizes and places it, and makes closing it end the program.
     */
    public void init() {
        getContentPane().add(statusLabel, BorderLayout.SOUTH);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                ctx.exit(0, true);
            }
        });
        setSize(1000, 700);
        setLocationRelativeTo(null);
    }

    /**
     * Brings the shown window to the front once the program has started.
     */
    public void startup() {
        toFront();
        requestFocus();
    }

    public void status(String message) {
        statusLabel.setText(message);
    }
}
