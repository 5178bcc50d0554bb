/*
 * Builds a curl command line for a transaction's request and copies it as text. Headers become -H
 * options, the body becomes --data or --data-binary, -X appears only where curl's default method
 * differs, and the URL comes last. Every value is escaped for a double-quoted shell argument.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http2.Http2Fields;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.HashSet;
import java.util.Set;

public class CopyToClipboardAction$CurlCommand extends CopyToClipboardAction {

  private static final Set<String> skippedHeaders = new HashSet<>();

  private final Transaction transaction;

  public CopyToClipboardAction$CurlCommand(Transaction transaction) {
    super("Copy cURL Request");

    // This static set is filled on each construction; duplicates are ignored, so it holds five
    // lower-case names.
    skippedHeaders.add("Content-Length".toLowerCase());

    skippedHeaders.add("Transfer-Encoding".toLowerCase());
    skippedHeaders.add("Connection".toLowerCase());

    skippedHeaders.add("Content-Encoding".toLowerCase());

    skippedHeaders.add("Accept-Encoding".toLowerCase());

    this.transaction = transaction;
  }

  @Override
  protected Transferable getBody() {
    final StringBuilder sb = new StringBuilder();

    sb.append("curl ");

    boolean urlEncoded = false;
    boolean compressed = false;
    final Fields header = transaction.getRequestHeader();

    // For HTTP/2 headers, Host and Cookie are written first. The loop then skips pseudo-headers
    // and its own Host and Cookie entries, so neither appears twice.
    if (header instanceof Http2Fields) {
      sb.append("-H \"");
      sb.append("Host: ").append(escapeQuotes(header.getHost()));
      sb.append("\" ");

      final String cookies = header.getCookies();
      if (cookies != null) {
        sb.append("-H \"Cookie: ").append(escapeQuotes(cookies)).append("\" ");
      }
    }

    for (int a = 0; a < header.getFieldCount(); a++) {
      final String name = header.getFieldName(a);

      if (skippedHeaders.contains(name.toLowerCase())) {
        if (name.equalsIgnoreCase("Accept-Encoding")) {
          final String value = header.getFieldValue(a);
          // Accept-Encoding is dropped and becomes --compressed when it names gzip or deflate:
          // "gzip, br" sets it, while "br" alone does not.
          if (value.contains("gzip") || value.contains("deflate")) {
            compressed = true;
          }
        }
      } else if (header instanceof Http2Fields && (name.startsWith(":") || name.equalsIgnoreCase("Host") || name.equalsIgnoreCase("Cookie"))) {
        // pseudo-headers are skipped; Host and Cookie were already written above
      } else if (transaction.hasRequestBody() && "Content-Type".equals(name) && "application/x-www-form-urlencoded".equals(header.getFieldValue(a))) {
        // The form content type is dropped because --data sends it. The match is case-sensitive
        // and exact, so a value with a charset suffix keeps the header and uses --data-binary.
        urlEncoded = true;
      } else {
        sb.append("-H \"");
        sb.append(escapeQuotes(name));
        final String value = header.getFieldValue(a);
        if (value == null) {
          // A null value writes "Name;", which curl sends as an empty header.
          sb.append(";");
        } else {
          sb.append(": ").append(escapeQuotes(value));
        }
        sb.append("\" ");
      }
    }

    if (transaction.hasRequestBody()) {
      if (urlEncoded) {
        sb.append("--data ");
      } else {
        sb.append("--data-binary ");
      }

      final String body = transaction.getDecodedRequestBodyAsString();
      sb.append('"');
      appendEscapedQuotes(sb, body);
      sb.append('"');

      sb.append(' ');

      // curl posts when given data, so only other methods need -X; e.g. PUT gives --data-binary
      // "..." -X PUT.
      if (!"POST".equals(transaction.getMethod())) {
        sb.append("-X ");
        appendMethod(sb, transaction.getMethod());
        sb.append(' ');
      }
    } else if (!"GET".equals(transaction.getMethod())) {
      // Without a body curl uses GET, so only other methods such as DELETE need -X.
      sb.append("-X ");
      appendMethod(sb, transaction.getMethod());
      sb.append(' ');
    }

    if (compressed) {
      sb.append("--compressed ");
    }

    final String urlString = transaction.toURL().toExternalForm();
    sb.append("\"");
    appendEscapedQuotes(sb, urlString);
    sb.append("\"");

    return new StringSelection(sb.toString());
  }

  private static String escapeQuotes(String input) {
    final StringBuilder sb = new StringBuilder();
    appendEscapedQuotes(sb, input);
    return sb.toString();
  }

  private static void appendMethod(StringBuilder builder, String method) {
    // Token-like methods are written bare; any other method is quoted and escaped.
    if (method.matches("[A-Za-z0-9_-]+")) {
      builder.append(method);
    } else {
      builder.append('"');
      appendEscapedQuotes(builder, method);
      builder.append('"');
    }
  }

  /**
   * Backslash-escapes the four characters that are special inside shell double quotes; e.g. a"b$c
   * becomes a\"b\$c. Newlines are copied as is.
   */
  private static void appendEscapedQuotes(StringBuilder builder, String input) {
    for (int i = 0; i < input.length(); i++) {
      final char c = input.charAt(i);
      if (c == '"' || c == '\\' || c == '$' || c == '`') {
        builder.append('\\');
      }
      builder.append(c);
    }
  }
}
