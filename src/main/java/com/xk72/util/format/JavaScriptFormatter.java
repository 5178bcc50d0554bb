/*
 * Re-lays JavaScript in one left-to-right pass, tracking brace depth for indentation and
 * parenthesis depth for semicolons. Quoted text and comments are located by scanning ahead and
 * copied whole, so braces and semicolons inside them are not acted on. Line breaks and leading
 * whitespace collapse to one space. For example, "if(a){b;c}" becomes the four lines "if(a) {", "
 * b;", "    c" and "}".
 */
package com.xk72.util.format;

/**
 * Lays out JavaScript for reading: one statement a line, blocks indented. Strings, template
 * literals and comments are copied as they are.
 */
public final class JavaScriptFormatter {

    private static final String INDENT = "    ";

    private JavaScriptFormatter() {
    }

    public static String format(final String js) throws FormatterException {
        final StringBuilder out = new StringBuilder(js.length() + js.length() / 4);
        int depth = 0;
        // Semicolons inside parentheses, as in for(i=0;i<n;i++), do not break the line.
        int parens = 0;
        final int n = js.length();
        for (int i = 0; i < n; i++) {
            final char c = js.charAt(i);
            if (c == '"' || c == '\'' || c == '`') {
                final int end = endOfQuoted(js, i, c);
                out.append(js, i, end);
                // end is one past the closing quote; the minus one offsets the loop's i++.
                i = end - 1;
            } else if (c == '/' && i + 1 < n && (js.charAt(i + 1) == '/' || js.charAt(i + 1) == '*')) {
                int end = js.charAt(i + 1) == '/' ? js.indexOf('\n', i) : js.indexOf("*/", i + 2);
                end = end < 0 ? n : (js.charAt(i + 1) == '/' ? end : end + 2);
                out.append(js, i, end);
                i = end - 1;
            } else if (c == '{') {
                out.append(" {");
                depth++;
                newLine(out, depth);
            } else if (c == '}') {
                // Depth never goes below zero, so a stray '}' is not reported; only an unclosed
                // '{' fails at the end.
                depth = Math.max(0, depth - 1);
                trimLine(out);
                newLine(out, depth);
                out.append('}');
                // No line break follows '}' when ;, , or ) comes next, so "});" and "}," stay
                // together.
                if (i + 1 < n && ";,)".indexOf(js.charAt(i + 1)) < 0) {
                    newLine(out, depth);
                }
            } else if (c == ';' && parens == 0) {
                out.append(';');
                newLine(out, depth);
            } else if (c == '\n' || c == '\r' || ((c == ' ' || c == '\t') && atLineStart(out))) {
                if (!atLineStart(out) && out.charAt(out.length() - 1) != ' ') {
                    out.append(' ');
                }
            } else {
                if (c == '(') {
                    parens++;
                } else if (c == ')') {
                    parens = Math.max(0, parens - 1);
                }
                out.append(c);
            }
        }
        if (depth != 0) {
            throw new FormatterException("Unbalanced braces");
        }
        trimLine(out);
        return out.toString().trim() + "\n";
    }

    private static int endOfQuoted(final String s, final int start, final char quote) throws FormatterException {
        for (int i = start + 1; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == quote) {
                return i + 1;
            } else if (c == '\n' && quote != '`') {
                break;
            }
        }
        throw new FormatterException("Unterminated string at " + start);
    }

    /**
     * Indentation spaces still count as line start.
     */
    private static boolean atLineStart(final StringBuilder out) {
        for (int i = out.length() - 1; i >= 0; i--) {
            final char c = out.charAt(i);
            if (c == '\n') {
                return true;
            } else if (c != ' ') {
                return false;
            }
        }
        return true;
    }

    private static void trimLine(final StringBuilder out) {
        while (out.length() > 0 && out.charAt(out.length() - 1) == ' ') {
            out.setLength(out.length() - 1);
        }
    }

    private static void newLine(final StringBuilder out, final int depth) {
        trimLine(out);
        out.append('\n');
        for (int i = 0; i < depth; i++) {
            out.append(INDENT);
        }
    }

}
