/*
 * Shows a transaction's messages as an HTML page in the selectable panel, with a notice bar above
 * it when messages were dropped. Each setNodes call rebuilds the whole document. It collects the
 * messages into a scratch list and adds a date header whenever the formatted day changes. Each
 * message becomes a div holding its time, type and escaped content, and the list is cleared
 * afterwards. When it is called again for the same transaction, it restores the scroll position,
 * or keeps to the bottom if the view was within 50 pixels of it.
 */
package com.xk72.charles.gui.transaction.viewers.websocket;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.gui.transaction.TransactionPanelContract;
import com.xk72.charles.gui.transaction.actions.CopyToClipboardAction;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.gui.utils.UIUtils;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.eclipse.jdt.annotation.NonNull;
import org.xhtmlrenderer.simple.xhtml.XhtmlNamespaceHandler;

public class WebSocketTransactionViewer implements TransactionPanelContract {
    private final JComponent noticePanel;
    /**
     * Package-visible so ScrollToBottomTask can scroll it.
     */
    final SelectAwareXHTMLPanel htmlPanel;
    private final @NonNull JComponent rootPanel;
    private Transaction transaction;
    /**
     * Scratch list filled during setNodes and cleared once the HTML is built.
     */
    private List<WebSocketMessage> messages = new ArrayList<WebSocketMessage>();

    /**
     * SimpleDateFormat is not thread-safe, so both formatters are used only inside synchronized
     * blocks.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("EEEE d MMMM yyyy");
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public WebSocketTransactionViewer() {
        htmlPanel = new SelectAwareXHTMLPanel(new LocalResourceUserAgent()) {
            @Override
            protected SelectAwareXHTMLPopupMenu createPopupMenu() {
                return new SelectAwareXHTMLPopupMenu() {
                    @Override
                    protected void prepare(MouseEvent e) {
                        // The copy action takes the selected text as it is when prepare runs.
                        add(new CopyToClipboardAction.Text(htmlPanel.getSelectedText()));
                    }
                };
            }
        };


        JScrollPane scrollPane = new JScrollPane(htmlPanel);
        UIUtils.configureScrollPane(scrollPane);

        JTextPane noticePane = new JTextPane();
        noticePane.setText("Old messages have been dropped from this record because of the configured WebSocket message limit.");
        StyledDocument doc = noticePane.getStyledDocument();

        SimpleAttributeSet center = new SimpleAttributeSet();
        StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
        // Centres every paragraph of the notice text.
        doc.setParagraphAttributes(0, doc.getLength(), center, false);

        noticePane.setEditable(false);
        noticePane.setFocusable(false);
        noticePane.setOpaque(false);

        JPanel noticePaneWrapper = new JPanel(new GridLayout(1, 1));
        noticePaneWrapper.add(noticePane);

        noticePaneWrapper.setBorder(FormUtils.createBorder(""));

        JPanel ownerPanel = new JPanel(new GridLayout(1, 1));
        ownerPanel.add(noticePaneWrapper);
        // The empty border matches the scroll pane's border insets, so the notice lines up with
        // the scroll pane's content.
        ownerPanel.setBorder(new EmptyBorder(scrollPane.getBorder().getBorderInsets(scrollPane)));
        noticePanel = ownerPanel;

        rootPanel = new JPanel(new BorderLayout());
        rootPanel.add(noticePanel, BorderLayout.NORTH);
        rootPanel.add(scrollPane, BorderLayout.CENTER);
        // Lets code holding the root component find this viewer through the client property.
        rootPanel.putClientProperty("com.xk72.charles.gui.transaction.TransactionViewerPanel", this);
    }

    @Override
    public final @NonNull JComponent createButtonPanel() {
        return rootPanel;
    }

    @Override
    public final void setNodes(final @NonNull ModelNode @NonNull [] nodes) {
        Rectangle visible = null;
        boolean scrollToBottom = false;
        // Only the first node is used; it must be a Transaction.
        Transaction transaction = (Transaction) nodes[0];

        if (this.transaction == transaction) {
            visible = htmlPanel.getVisibleRect();
            // Example: visible y 900 and height 300 in a panel 1240 high give 1200 >= 1190, so the
            // view keeps to the bottom.
            if ((visible.y + visible.height) >= htmlPanel.getHeight() - 50) {
                scrollToBottom = true;
            }
        } else {
            this.transaction = transaction;
        }

        transaction.collectWebSocketMessages(messages);

        final StringBuilder content = new StringBuilder();
        content.append("<html>" +
                "<head>" +
                "<link rel='stylesheet' type='text/css' href='websocket.css'/>" +
                "</head>" +
                "<body>");

        content.append("<div class='messages'>");
        Date currentDate = null;
        String currentDateString = null;
        for (WebSocketMessage message : messages) {
            // A message with no start date uses the previous message's date; if the first message
            // has none, the header and time read "NULL".
            if (message.getStart() != null) {
                currentDate = message.getStart();
            }
            String s = formatDate(currentDate);
            // A header is written only when the day string changes, so consecutive messages from
            // the same day share one header.
            if (!s.equals(currentDateString)) {
                currentDateString = s;
                content.append("<div class='date'><p>").append(currentDateString).append("</p></div>");
            }

            // The lower-cased source and type enum names become CSS classes after "message", the
            // prefix that double-click selection looks for.
            String source = message.getSource().name().toLowerCase();
            String className = message.getType().name().toLowerCase();

            content.append("<div class=\"message-wrapper\">");
            content.append("<div class='message ").append(source).append(" ").append(className).append("'>");
            content.append("<p class='time'>").append(formatTime(currentDate)).append("</p>");
            content.append("<p class='type'>").append(message.getType().getDisplayName()).append("</p>");
            // Message content is HTML-escaped so its text cannot change the markup.
            content.append("<p class='content'>").append(AMFRPC.escapeHtml(message.getStringContent())).append("</p>");
            content.append("</div>");
            content.append("</div>");
        }
        content.append("</div>");

        content.append("</body></html>");

        messages.clear();
        final String contentString = content.toString();

        // Relative links such as 'websocket.css' resolve against this base URL.
        htmlPanel.setDocumentFromString(contentString, "resource://local/", new XhtmlNamespaceHandler());
        // Only Boolean.TRUE shows the notice; false or null hides it.
        noticePanel.setVisible(Boolean.TRUE.equals(this.transaction.getWebSocketMessagesDropped()));

        if (scrollToBottom) {
            // Scrolls now, and again from a queued task after pending events have run, so the
            // bottom is reached even if the size changes after this call.
            htmlPanel.scrollRectToVisible(new Rectangle(0, Integer.MAX_VALUE, 0, 0));
            SwingUtilities.invokeLater(new ScrollToBottomTask(this));
        } else if (visible != null) {
            // Restores the region that was visible before the rebuild.
            htmlPanel.scrollRectToVisible(visible);
        }
    }

    private String formatDate(Date date) {
        if (date == null) {
            return "NULL";
        }
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }

    private String formatTime(Date date) {
        if (date == null) {
            return "NULL";
        }
        synchronized (timeFormat) {
            return timeFormat.format(date);
        }
    }

    @Override
    public final void getTable() {
        // Replaces the document with an empty page, dropping the rendered messages.
        htmlPanel.setDocumentFromString("<html></html>", "resource://local/", new XhtmlNamespaceHandler());
    }

    @Override
    public final @NonNull String focusTable() {
        return "WebSocket";
    }
}
