package com.xk72.amf.rpc;

import com.xk72.charles.model.HasStartTime;
import com.xk72.charles.model.Transaction;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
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

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    /**
     * The date in ISO 8601 form, with milliseconds and the local offset.
     */
    public static String formatDate(final Date date) {
        return DATE_FORMAT.format(date.toInstant().atZone(ZoneId.systemDefault()));
    }

    /**
     * Reads a date in the ISO 8601 form that formatDate writes, with any offset.
     */
    public static Date parseDate(final String s) throws DateTimeParseException {
        return Date.from(OffsetDateTime.parse(s.trim(), DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant());
    }

    /**
     * Reads an address written as {@code InetAddress.toString()} ("name/1.2.3.4" or "/1.2.3.4"),
     * or as a name or an address alone.
     */
    public static InetAddress parseInetAddress(final String s) throws UnknownHostException {
        final int slash = s.indexOf('/');
        if (slash < 0) {
            return InetAddress.getByName(s);
        }
        final byte[] address = InetAddress.getByName(s.substring(slash + 1)).getAddress();
        return slash == 0 ? InetAddress.getByAddress(address) : InetAddress.getByAddress(s.substring(0, slash), address);
    }

    private static Long between(final Date from, final Date to, final Long defaultValue) {
        return from != null && to != null ? Long.valueOf(to.getTime() - from.getTime()) : defaultValue;
    }

    private static Long speed(final long bytes, final Long duration, final Long defaultValue) {
        return duration != null && duration > 0 ? Long.valueOf(bytes * 1000 / duration) : defaultValue;
    }

    /**
     * Milliseconds from the start to the end, or the default when either is unknown.
     */
    public static Long getTotalDuration(final Transaction t, final Long defaultValue) {
        return between(t.getStartTime(), t.getEndTime(), defaultValue);
    }

    /**
     * Milliseconds taken to send the request.
     */
    public static Long getRequestDuration(final Transaction t, final Long defaultValue) {
        return between(t.getRequestBeginTime(), t.getRequestCompleteTime(), defaultValue);
    }

    /**
     * Milliseconds from the first byte of the response to the end.
     */
    public static Long getResponseDuration(final Transaction t, final Long defaultValue) {
        return between(t.getResponseBeginTime(), t.getEndTime(), defaultValue);
    }

    /**
     * Milliseconds from the end of the request to the first byte of the response.
     */
    public static Long getLatency(final Transaction t, final Long defaultValue) {
        return between(t.getRequestCompleteTime(), t.getResponseBeginTime(), defaultValue);
    }

    /**
     * Bytes a second over the whole transaction.
     */
    public static Long getOverallSpeed(final Transaction t, final Long defaultValue) {
        return speed(t.getTotalSize(), getTotalDuration(t, null), defaultValue);
    }

    public static Long getRequestSpeed(final Transaction t, final Long defaultValue) {
        return speed(t.getTotalRequestSize(), getRequestDuration(t, null), defaultValue);
    }

    public static Long getResponseSpeed(final Transaction t, final Long defaultValue) {
        return speed(t.getTotalResponseSize(), getResponseDuration(t, null), defaultValue);
    }

    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isMacOSX() {
        return OS_NAME.startsWith("mac os x");
    }

    public static boolean isLinux() {
        return OS_NAME.startsWith("linux");
    }
}
