package com.xk72.proxy;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of header fields. Names compare without regard to case; a name may appear more
 * than once, and the order and the spelling of the names are kept as they were added.
 */
public class Fields implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> values = new ArrayList<>();

    public Fields() {
    }

    public final int getFieldCount() {
        return names.size();
    }

    public final String getFieldName(final int i) {
        return names.get(i);
    }

    public final String getFieldValue(final int i) {
        return values.get(i);
    }

    public void addField(final String name, final String value) {
        names.add(name);
        values.add(value);
    }

    /**
     * Replaces the first field of the name, and removes any others, or adds the field when there
     * is none. A null value removes the field.
     */
    public final void setField(final String name, final String value) {
        final int i = indexOf(name);
        if (value == null) {
            removeField(name);
        } else if (i < 0) {
            addField(name, value);
        } else {
            values.set(i, value);
            for (int j = names.size() - 1; j > i; j--) {
                if (names.get(j).equalsIgnoreCase(name)) {
                    removeField(j);
                }
            }
        }
    }

    /**
     * The value of the first field of the name, or null.
     */
    public final String getField(final String name) {
        final int i = indexOf(name);
        return i < 0 ? null : values.get(i);
    }

    public final String get(final String name) {
        return getField(name);
    }

    public final String[] getFieldValues(final String name) {
        final List<String> result = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name)) {
                result.add(values.get(i));
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * The value of the field as a number, or -1 when it is missing or not a number.
     */
    public final long getLongField(final String name) {
        final String value = getField(name);
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public final void removeField(final String name) {
        for (int i = names.size() - 1; i >= 0; i--) {
            if (names.get(i).equalsIgnoreCase(name)) {
                removeField(i);
            }
        }
    }

    public final void removeField(final int i) {
        names.remove(i);
        values.remove(i);
    }

    public String getHost() {
        return getField("Host");
    }

    public void setHost(final String host) {
        setField("Host", host);
    }

    /**
     * All the Cookie fields joined with "; ", or null when there are none.
     */
    public final String getCookies() {
        final String[] cookies = getFieldValues("Cookie");
        return cookies.length == 0 ? null : String.join("; ", cookies);
    }

    public final void setCookies(final String cookies) {
        setField("Cookie", cookies);
    }

    /**
     * Removes every field.
     */
    public void reset() {
        names.clear();
        values.clear();
    }

    /**
     * Replaces the fields with those in the text, one "Name: value" a line.
     *
     * @param request whether the text belongs to a request
     */
    public void parse(final String text, final boolean request) throws ProxyException {
        reset();
        for (final String line : text.split("\r?\n")) {
            if (!line.isEmpty()) {
                parseFieldLine(line, true);
            }
        }
    }

    /**
     * Adds the field in a "Name: value" line; a line that starts with white space continues the
     * value of the field before it.
     *
     * @return false when the line is not a field
     */
    protected final boolean parseFieldLine(final String line, final boolean strict) throws com.xk72.proxy.http.HttpFieldsException {
        if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && !names.isEmpty()) {
            final int last = values.size() - 1;
            values.set(last, values.get(last) + " " + line.trim());
            return true;
        }
        final int colon = line.indexOf(':');
        if (colon <= 0) {
            if (strict) {
                throw new com.xk72.proxy.http.HttpFieldsException("Invalid header line: " + line);
            }
            return false;
        }
        int start = colon + 1;
        while (start < line.length() && (line.charAt(start) == ' ' || line.charAt(start) == '\t')) {
            start++;
        }
        addField(line.substring(0, colon), line.substring(start));
        return true;
    }

    private int indexOf(final String name) {
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The fields as they are sent: "Name: value" lines, each ending in CR LF, and a blank line.
     */
    public byte[] toByteArray() {
        return toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            sb.append(names.get(i)).append(": ").append(values.get(i)).append("\r\n");
        }
        return sb.append("\r\n").toString();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Fields clone() {
        try {
            final Fields clone = (Fields) super.clone();
            clone.names = (ArrayList<String>) names.clone();
            clone.values = (ArrayList<String>) values.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

}
