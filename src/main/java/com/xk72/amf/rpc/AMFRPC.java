package com.xk72.amf.rpc;

import com.xk72.charles.model.HasStartTime;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * Helpers that the program reaches under this name.
 */
public final class AMFRPC {

    private AMFRPC() {
    }

    /**
     * True for an IPv6 address in brackets, such as {@code [::1]}.
     */
    public static boolean isIpv6Literal(final String host) {
        return host.length() > 2 && host.startsWith("[") && host.endsWith("]") && host.substring(1, host.length() - 1).matches("[0-9a-fA-F:.%]*:[0-9a-fA-F:.%]*");
    }

    /**
     * True for an IPv4 address, or an IPv6 address in brackets.
     */
    public static boolean isAddressLiteral(final String host) {
        return host.matches("[0-9]{1,3}(\\.[0-9]{1,3}){3}") || isIpv6Literal(host);
    }

    /**
     * The address of the 4 or 16 bytes.
     */
    public static InetAddress toInetAddress(final byte[] address) throws UnknownHostException {
        return InetAddress.getByAddress(address);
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

    /**
     * Orders by start time; one without a start time comes first.
     */
    public static int compare(final HasStartTime a, final HasStartTime b) {
        final Date d1 = a.getStartTime(), d2 = b.getStartTime();
        if (d1 == d2) {
            return 0;
        }
        if (d1 == null) {
            return -1;
        }
        if (d2 == null) {
            return 1;
        }
        return d1.compareTo(d2);
    }
}
