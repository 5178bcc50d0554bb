/*
 * Maps transactions and tree nodes to icon names. A map loaded once from iconmap.properties on the
 * class path supplies names for transaction states, HTTP status codes and MIME types. getNodeIcon
 * dispatches on node type and hands transactions to getTransactionIcon, which uses lookupIcon for
 * content types; other node kinds get fixed names.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.session.trees.EncryptedHostsNode;
import com.xk72.charles.gui.session.trees.UnfocussedHostsNode;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.validator.ValidatorTransaction;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.lib.BodyUtils;

import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IconManager {
    private static final Logger logger = LoggerFactory.getLogger("com.xk72.charles.gui.IconManager");
    /**
     * Filled once by the static initializer and only read afterwards.
     */
    private static Properties iconMap = new Properties();

    static {
        try {
            iconMap.load(Thread.currentThread().getContextClassLoader().getResourceAsStream("iconmap.properties"));
        } catch (IOException ioException) {
            logger.warn(ioException.toString(), ioException);
        }
    }

    /**
     * Reduces a content type to its bare form before lookup: "text/html; charset=UTF-8" becomes
     * "text/html", and if that has no entry the major type with its slash, "text/", is tried. A
     * key without a slash is looked up twice unchanged. Null input returns null.
     */
    public static String lookupIcon(String key) {
        if (key == null) {
            return null;
        }
    
        int props = key.indexOf(";");
        String foundIcon = key;
        if (props != -1) {
            foundIcon = key.substring(0, props).trim();
        }
        
        String icon = iconMap.getProperty(foundIcon);
        if (icon == null) {
            // fall back to the major type, e.g. "image/"
            int v = foundIcon.indexOf("/");
            if (v != -1) {
                foundIcon = foundIcon.substring(0, v + 1);
            }
            icon = iconMap.getProperty(foundIcon);
        }

        return icon;
    }

    /**
     * Chooses by status: request phases map to upload, a fully received request to waiting, and
     * response transfer to download. Finished transactions prefer websocket, then tunnel, then the
     * response status.
     */
    public static String getTransactionIcon(Transaction transaction) {
        String icon = null;
        switch (transaction.getStatus()) {
        case BEFORE:
        case RECEIVED_REQUEST_FIRST_LINE:
        case RECEIVED_REQUEST_URL:
        case RECEIVED_REQUEST_HEADER:
        case RESOLVING:
        case CONNECTING:
        case CONNECTED:
        case RECEIVING_REQUEST_BODY:
            icon = iconMap.getProperty("upload");
            break;
        case RECEIVED_REQUEST_BODY:
            icon = iconMap.getProperty("waiting");
            break;
        case RECEIVED_RESPONSE_HEADER:
        case RECEIVING_RESPONSE_BODY:
            icon = iconMap.getProperty("download");
            break;
        case RECEIVED_RESPONSE_BODY:
        case COMPLETE:

            if (Boolean.TRUE.equals(transaction.getWebSocket())) {
                icon = iconMap.getProperty("websocket");
            } else {
                // Tunnelled traffic is split by protocol: "https" gets the ssl icon and any other
                // tunnel gets the generic one.
                if (Boolean.TRUE.equals(transaction.getTunnel())) {
                    if ("https".equals(transaction.getProtocol()))
                        icon = iconMap.getProperty("ssl");
                    else
                        icon = iconMap.getProperty("tunnel");
                } else {
                    // Without a response header no icon is chosen here; the exception check below
                    // may still supply one.
                    if (transaction.getResponseHeader() != null) {
                        int status = transaction.getResponseStatus();
                        // Tries the exact code, then its class, then the body's MIME type: a 404
                        // with no "404" entry computes 404 / 100 = 4 and tries "4xx".
                        icon = iconMap.getProperty("" + status);
                        if (icon == null) {
                            icon = iconMap.getProperty(status / 100 + "xx");
                            if (icon == null) {
                                icon = lookupIcon(BodyUtils.getMimeType(transaction.getResponseHeader(), false, transaction.getPath()));
                            }
                        }
                    }
                }
            }
            break;
        case EXCEPTION:
            icon = iconMap.getProperty("exception");
            break;
        case BLOCKED:
            icon = iconMap.getProperty("blocked");
            break;
        default:
            break;
        }

        if ((icon == null) && (transaction.getException() != null)) {
            icon = iconMap.getProperty("exception");
        }

        return icon;
    }

    /**
     * The first matching instanceof test decides. Unlike transactions, the other node kinds return
     * fixed icon names without consulting the map, and unrecognised nodes return null.
     */
    public static String getNodeIcon(ModelNode node) {
        if ((node instanceof Transaction)) {
            return getTransactionIcon((Transaction)node);
        }
        if ((node instanceof EditableTransaction)) {
            return "edit";
        }
        if ((node instanceof ValidatorTransaction)) {
            // An incomplete validation shows waiting and a failed run shows unknown; a finished
            // run shows valid, exception when it has errors, or valid-warnings otherwise.
            ValidatorTransaction validatorTransaction = (ValidatorTransaction)node;
            if (validatorTransaction.isComplete()) {
                if (!validatorTransaction.isFailed()) {
                    if (validatorTransaction.isValid()) {
                        return "valid";
                    }

                    if (validatorTransaction.getErrorCount() > 0) {
                        return "exception";
                    }

                    return "valid-warnings";
                }

                return "unknown";
            }

            return "waiting";
        }
        if ((node instanceof Host)) {
            Host host = (Host)node;
            // For secure protocols, wss is checked first, then HTTP/2 over a tunnel, a tunnel
            // alone, HTTP/2 alone, and host-http for the rest. Plain protocols map http and ws,
            // and anything else is treated as a raw socket.
            if (HttpUtils.isSecureProtocol(host.getProtocol())) {
                if ("wss".equals(host.getProtocol())) {
                    return "host-websocket";
                }
                if ((Boolean.TRUE.equals(host.getHttp2())) && (Boolean.TRUE.equals(host.getTunnel()))) {
                    return "host-http2-secure";
                }
                if (Boolean.TRUE.equals(host.getTunnel())) {
                    return "host-secure";
                }
                if (Boolean.TRUE.equals(host.getHttp2())) {
                    return "host-http2";
                }
                if (Boolean.FALSE.equals(host.getTunnel())) {
                    return "host-http";
                }
                return "host-http";
            }
            if ("http".equals(host.getProtocol())) {
                return "host-http";
            }
            if ("ws".equals(host.getProtocol())) {
                return "host-websocket";
            }
            return "host-socket";
        }
        if ((node instanceof UnfocussedHostsNode))
            return "otherhosts";
        if ((node instanceof EncryptedHostsNode)) {
            return "encrypted";
        }
        return null;
    }
}
