/*
 * Pairs a destination file with the WebSocket message whose content SaveTransactionFilesTask
 * writes there.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.proxy.websocket.WebSocketMessage;

import java.io.File;

final class ExportEntry {
    final File file;
    WebSocketMessage message;

    ExportEntry(final File file, final WebSocketMessage message) {
        this.file = file;
        this.message = message;
    }
}
