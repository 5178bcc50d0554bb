/*
 * Converts transaction values to and from the strings used in exported files, and declares the
 * session-reading contract that implementations fulfil through readSessionInto. The format helpers
 * map null to null. The parse helpers map null or empty input to null or -1, and the number
 * parsers return those values for bad input instead of throwing.
 */
package com.xk72.charles.export;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.model.Session;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Static helpers shared by the exporters and importers.
 */
public interface ExportConverters {

	static String formatAddress(final InetAddress addr) {
		return addr == null ? null : addr.toString();
	}

	static String formatDate(final Date date) {
		return date == null ? null : AMFRPC.formatDate(date);
	}

	static String formatDateMillis(final Date date) {
		return date == null ? null : Long.toString(date.getTime());
	}

	static String formatLong(final Long value) {
		return value == null ? null : value.toString();
	}

	/**
	 * Variant used for the speed fields — same output as formatLong.
	 */
	static String formatLongValue(final Long value) {
		return value == null ? null : value.toString();
	}

	/**
	 * Unlike the number parsers, a malformed date throws an IOException wrapping the
	 * DateTimeParseException, so a bad date stops the read.
	 */
	static Date parseDate(final String s) throws IOException {
		if (s == null)
			return null;
		try {
			return AMFRPC.parseDate(s);
		} catch (DateTimeParseException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Reads epoch milliseconds through parseLong, so "1000" gives one second after the epoch and
	 * unparsable text gives null.
	 */
	static Date parseDateMillis(final String s) {
		Long ts = parseLong(s);
		return ts == null ? null : new Date(ts);
	}

	static Long parseLong(final String s) {
		if (s == null || s.length() == 0)
			return null;
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Returns -1 for null, empty or non-numeric input, for example "abc", or "99999999999", which
	 * overflows int.
	 */
	static int parseIntOrDefault(final String s) {
		if (s == null || s.length() == 0)
			return -1;
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static InetAddress parseAddress(final String s) {
		if (s == null || s.length() == 0)
			return null;
		try {
			return AMFRPC.parseInetAddress(s);
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/**
	 * Returns true when at least one character is outside the accepted XML 1.0 character
	 * range. Callers use this to decide whether to emit the body as text or base64.
	 */
	static boolean containsInvalidXmlChars(final String s) {
		// Tab, line feed and carriage return are the only control characters accepted. An empty
		// string returns false.
		int length = s.length();

		for (int i = 0; i < length; i++) {
			char c = s.charAt(i);
			if (c == 9 || c == 10 || c == 13 || c >= 32 && c <= '\ud7ff' || c >= '\ue000' && c <= '\ufffd'
					|| c >= 65536 && c <= 1114111)
				continue;
			return true;
		}

		return false;
	}

	default Session readSession(final File sessionFile) throws IOException {
		return readSessionInto(sessionFile, null);
	}

	Session readSessionInto(final File sessionFile, final Session session) throws IOException;

}
