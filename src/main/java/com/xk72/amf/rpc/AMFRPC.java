package com.xk72.amf.rpc;

/**
 * Helpers that the program reaches under this name.
 */
public final class AMFRPC {

    private AMFRPC() {
    }

    /**
     * Escapes the characters that are special in HTML and XML text and attribute values; null
     * becomes an empty string.
     */
    public static String escapeHtml(final String s) {
        if (s == null) {
            return "";
        }
        final StringBuilder sb = new StringBuilder(s.length());
        for (final char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
