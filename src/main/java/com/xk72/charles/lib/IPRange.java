package com.xk72.charles.lib;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An address, or a network written as an address and the number of leading bits that count, such
 * as {@code 192.168.1.0/24}.
 */
public class IPRange implements Serializable {
    private static final long serialVersionUID = 1L;

    private final byte[] address;
    private final int bits;

    /**
     * @throws IPRangeFormatException when the text is not an address with an optional prefix length
     */
    public IPRange(String range) throws IPRangeFormatException {
        final int slash = range.indexOf('/');
        final String host = slash < 0 ? range.trim() : range.substring(0, slash).trim();
        if (!host.matches("[0-9a-fA-F:.]+")) {
            throw new IPRangeFormatException("Not an IP address: " + range);
        }
        try {
            address = InetAddress.getByName(host).getAddress();
            bits = slash < 0 ? address.length * 8 : Integer.parseInt(range.substring(slash + 1).trim());
        } catch (UnknownHostException | NumberFormatException e) {
            throw new IPRangeFormatException("Not an IP range: " + range);
        }
        if (bits < 0 || bits > address.length * 8) {
            throw new IPRangeFormatException("Not an IP range: " + range);
        }
    }

    public static IPRange parseRange(String range) throws IPRangeFormatException {
        return new IPRange(range);
    }

    /**
     * Whether the address is in the range; an IPv4 address never matches an IPv6 range.
     */
    public boolean match(InetAddress remote) {
        final byte[] other = remote.getAddress();
        if (other.length != address.length) {
            return false;
        }
        for (int i = 0; i < bits; i++) {
            final int mask = 0x80 >> (i % 8);
            if ((other[i / 8] & mask) != (address[i / 8] & mask)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Text that is not an IP range.
     */
    public static class IPRangeFormatException extends Exception {
        private static final long serialVersionUID = 1L;

        public IPRangeFormatException(String message) {
            super(message);
        }
    }
}
