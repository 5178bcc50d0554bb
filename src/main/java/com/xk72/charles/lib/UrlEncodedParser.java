package com.xk72.charles.lib;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.BodyUtils;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The name and value pairs of a query string or a form-encoded body, in their order.
 */
public class UrlEncodedParser {
    private final List<String> names = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    /**
     * @param charset the charset of the escaped bytes, UTF-8 when null
     */
    public UrlEncodedParser(String text, String charset) {
        final Charset cs = charset != null ? Charset.forName(charset) : StandardCharsets.UTF_8;
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            final int eq = pair.indexOf('=');
            names.add(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), cs));
            values.add(eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), cs));
        }
    }

    /**
     * The query of the transaction's URL.
     */
    public static UrlEncodedParser forTransaction(Transaction transaction) {
        return new UrlEncodedParser(transaction.getQuery(), transaction.getRequestHeader() != null ? BodyUtils.getCharset(transaction.getRequestHeader()) : null);
    }

    public static boolean isFormUrlEncoded(Fields fields) {
        return "application/x-www-form-urlencoded".equalsIgnoreCase(BodyUtils.getMimeType(fields));
    }

    public int size() {
        return names.size();
    }

    public String getNameAt(int i) {
        return names.get(i);
    }

    /**
     * The value, or null for a name without an equals sign.
     */
    public String getValueAt(int i) {
        return values.get(i);
    }
}
