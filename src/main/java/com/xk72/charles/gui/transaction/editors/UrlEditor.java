/*
 * Edits a transaction's request line: method, URL, protocol version and query. formatUrl renders
 * the current URL for display, either the path alone or the protocol, host, port and path. saveUrl
 * parses the edited text back, validates it and writes the parts into the transaction. It then
 * rebuilds the request header fields, switching between HTTP/1 and HTTP/2 field types when the
 * version changes. The pathOnly flag set at construction decides both how the URL is shown and how
 * the edited text is read, so the two stay consistent.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.charles.lib.UrlEncodedParser;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.BodyUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.SwingUtilities;

import org.eclipse.jdt.annotation.NonNull;

public class UrlEditor extends AbstractScrollPaneTransactionViewer {

    /**
     * When true, the URL field holds only the path, and protocol, host and port come from the
     * existing transaction on save.
     */
    private final boolean pathOnly;

    public UrlEditor(boolean pathOnly) {
        super(RequestLineEditor.class);
        this.pathOnly = pathOnly;
    }

    @Override
    public final String getTitle() {
        return "URL";
    }

    @Override
    public final boolean acceptsTransaction(@NonNull Transaction transaction, int log) {
        return true;
    }

    @Override
    public final int getSelectedRow() {
        return 300;
    }

    final String formatUrl(Transaction transaction) {
        if (pathOnly) {
            return transaction.getPath();
        }

        try {
            // A port of -1 leaves the port out of the URI. Example: no protocol, host a.com, port
            // 8080 and path /x give "//a.com:8080/x", trimmed below to "a.com:8080/x".
            URI uri = new URI(
                    transaction.getProtocol(),
                    null,
                    transaction.getHost(),
                    transaction.getPort(),
                    transaction.getPath(),
                    null,
                    null
                    );

            String url = uri.toString();

            // a URI without a scheme renders as "//host..."
            if (url.startsWith("//")) {
                url = url.substring(2);
            }

            return url;
        } catch (URISyntaxException e) {
            CharlesContext.getInstance().error("Unexpected URI syntax exception in transaction", e); //$NON-NLS-1$
            return transaction.toUrlString();
        }
    }

    /**
     * Builds a parser over the query, treating a missing query as empty, with the charset from the
     * selected headers when they exist.
     */
    static UrlEncodedParser renderViewer(@NonNull Transaction transaction, int log) {
        String query = transaction.getQuery();

        if (query == null) {
            query = ""; //$NON-NLS-1$
        }

        Fields fields = selectHeaders(transaction, log);

        return new UrlEncodedParser(query, fields != null ? BodyUtils.getCharset(fields) : null);
    }

    private boolean saveUrl(boolean b, @NonNull RequestLineEditor v) {
        {
            // Sending focus-lost to the current focus owner makes a field that commits on focus
            // loss push its text before it is read below. Stopping the table edits does the same
            // for the query table.
            Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (focusOwner != null) {
                focusOwner.dispatchEvent(new FocusEvent(focusOwner, FocusEvent.FOCUS_LOST));
            }
        }

        TableUtils.stopAllEditing((Container) v.queryTable);

        try {
            Transaction t = v.getTransaction();
            String url = v.urlField.getText();
            URI uri;

            if (pathOnly) {
                int port = t.getPort();
                String method = t.getProtocol() + "://" + t.getHost() + (port < 0 ? "" : ":" + port) + (url.startsWith("/") ? "" : "/") + url;

                uri = new URI(method);
            } else if (url.contains("://")) { //$NON-NLS-1$
                uri = new URI(url);
            } else {
                uri = new URI("http://" + url); //$NON-NLS-1$
            }

            // The query is edited separately in the query table, so a query in the URL text is
            // refused.
            if (uri.getQuery() != null) {
                throw new URISyntaxException(v.urlField.getText(), "Don't supply query string in here"); //$NON-NLS-1$
            }

            if (uri.getHost() == null || uri.getHost().isEmpty()) {
                throw new URISyntaxException(v.urlField.getText(), "Missing host"); //$NON-NLS-1$
            }

            if (uri.getScheme() == null || uri.getScheme().isEmpty()) {
                throw new URISyntaxException(v.urlField.getText(), "Missing protocol"); //$NON-NLS-1$
            }

            String method = (String) v.methodCombo.getSelectedItem();
            // CONNECT names only a host and port, so it is the one method allowed an empty path.
            if (!"CONNECT".equals(method)) { //$NON-NLS-1$
                if (uri.getPath() == null || uri.getPath().isEmpty()) {
                    throw new URISyntaxException(v.urlField.getText(), "Missing path"); //$NON-NLS-1$
                }
            }


            t.setMethod(method);

            t.setProtocol(uri.getScheme());
            t.setHost(uri.getHost());
            t.setPort(uri.getPort());
            t.setPath(uri.getPath());

            String query = v.parsedQuery.toString();
            if (query.length() > 0) {
                t.setQuery(query);
            } else {
                t.setQuery(null);
            }

            String version = (String) v.versionCombo.getSelectedItem();
            t.setProtocolVersion(version);

            Fields oldHeaders;
            Fields newFields;

            // Header fields are rebuilt only when the request already has them. When the version
            // calls for the other field type, a fresh object is made and the old one is kept so
            // its ordinary fields can be copied. Otherwise the existing object is updated in
            // place.
            if ((newFields = t.getRequestHeader()) != null) {
                oldHeaders = null;

                if ("HTTP/2.0".equals(version)) { //$NON-NLS-1$
                    // need to transition headers from HttpFields to Http2Fields
                    if (newFields instanceof Http2Fields) {
                        // carry on with Http2Fields
                    } else {
                        oldHeaders = newFields;
                        newFields = new Http2Fields();
                    }
                } else {
                    // perhaps need to transition headers from Http2Fields to HttpFields
                    if (newFields instanceof Http2Fields) {
                        oldHeaders = newFields;
                        newFields = new HttpFields();
                    } else {
                        // carry on with HttpFields
                    }
                }

                if ("CONNECT".equals(method)) {
                    ((HttpFields)newFields).setConnect(
                            t.getHost(),
                            t.getPort(),
                            t.getProtocolVersion()
                            );
                } else {
                    ((HttpFields)newFields).setRequestFields(
                            t.getMethod(),
                            t.getProtocol(),
                            t.getHost(),
                            t.getPort(),
                            t.getFile(),
                            t.getProtocolVersion(),
                            false
                            );
                }

                // The Host value carries the port only when one is set, for example
                // "example.com:8080", or just "example.com" for -1.
                newFields.setHost(t.getHost() + (t.getPort() < 0 ? "" : ":" + t.getPort())); //$NON-NLS-1$ //$NON-NLS-2$

                if (oldHeaders != null) {
                    int n = oldHeaders.getFieldCount();
                    for (int i = 0; i < n; ++i) {
                        String name = oldHeaders.getFieldName(i);
                        String value = oldHeaders.getFieldValue(i);

                        // Pseudo-headers and Host are left out because the new object already got
                        // its request line and Host above.
                        if (!Http2Fields.isPseudoHeader(name) && !"Host".equalsIgnoreCase(name) && !"Cookie".equalsIgnoreCase(name)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            newFields.addField(name, value);
                        }
                    }

                    // Cookie headers were skipped above; carry the cookies over as a whole
                    newFields.setCookies(oldHeaders.getCookies());

                    // Only a converted object needs installing; an unchanged one was edited in
                    // place.
                    t.setRequestHeader(newFields);
                }
            }

            return true;
        } catch (URISyntaxException us) {
            // Every validation failure ends here, and all the checks come before any setter, so
            // the transaction is left unchanged. The error feedback focus task is queued on the
            // event thread only when the flag is false.
            if (!b) {
                SwingUtilities.invokeLater(new ErrorFeedbackFocusTask(v));
            }
            return false;
        }
    }

    @Override
    protected final ViewerContent createViewer(@NonNull Transaction transaction, int row) {
        return new RequestLineEditor(this, transaction, row);
    }

    @Override
    protected final boolean saveRow(boolean b, ViewerContent row) {
        return saveUrl(b, (RequestLineEditor) row);
    }
}
