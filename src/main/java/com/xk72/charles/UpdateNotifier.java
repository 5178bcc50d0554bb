/*
 * Runnable that asks the user about a newly released version and acts on the answer: Download
 * opens a download page in the browser, Ignore records a warned flag keyed by that version and
 * saves the configuration, and Not Yet does nothing.
 */
package com.xk72.charles;

import com.xk72.charles.desktop.BrowserLauncher;

final class UpdateNotifier implements Runnable {

    private String version;

    UpdateNotifier(String version) {
        this.version = version;
    }

    @Override
    public final void run() {
        int choice = CharlesContext.getInstance().options("New Charles Proxy Version", "Charles v" + this.version + " has been released.\nWould you like to go to the website to download it now?", "New Charles Proxy version available", 1, new String[]{"Download", "Not Yet", "Ignore"}, "Download");
        // Indices follow the choices array: 0 Download, 1 Not Yet, 2 Ignore; closing the dialog
        // without either 0 or 2 does nothing.
        if (choice == 0) {
            // versions containing "b" are beta releases
            if (this.version.indexOf("b") == -1) {
                BrowserLauncher.open("https://www.proxytool.example/download/");
            } else {
                BrowserLauncher.open("https://www.proxytool.example/download/beta/");
            }
        } else if (choice == 2) {
            // The key embeds the version string, so the flag applies to this version only.
            CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().changeWarned("charles.update." + this.version, true);
            CharlesContext.getInstance().saveConfig();
        }

    }
}
