/*
 * Parses extension header values such as "deflate-frame; max_window_bits=10" into Extension
 * objects. parseExtension first splits each value into entries, each holding a name and its
 * parameters. parseExtensions then turns each entry, in order, into a deflate extension or an
 * UnsupportedExtension according to its name.
 */
package com.xk72.proxy.websocket;

import java.util.ArrayList;
import java.util.List;

import com.xk72.proxy.websocket.extension.Extension;
import com.xk72.proxy.websocket.extension.DeflateFrameExtension;
import com.xk72.proxy.websocket.extension.PerMessageDeflateExtension;
import com.xk72.proxy.websocket.extension.UnsupportedExtension;

public final class ExtensionParser {
  private static final Extension[] EMPTY_EXTENSIONS = new Extension[0];

  /**
   * Null or empty input returns one shared empty array. Otherwise the result has one element per
   * entry, across all headers in order.
   */
  public static Extension[] parseExtensions(String[] headers) {
    if (headers == null || headers.length == 0)
      return EMPTY_EXTENSIONS;
    List<WebSocketExtension> extensions = new ArrayList<>();
    for (String header : headers)
      parseExtension(extensions, header);

    Extension[] result = new Extension[extensions.size()];
    int resultIndex = 0;
    for (WebSocketExtension extension : extensions) {
      // Names must match exactly, including case. Both deflate-frame spellings map to the same
      // class.
      if ("permessage-deflate".equals(extension.name))
        result[resultIndex++] = new PerMessageDeflateExtension(extension.parameters);
      else if ("deflate-frame".equals(extension.name))
        result[resultIndex++] = new DeflateFrameExtension(extension.parameters);
      else if ("x-webkit-deflate-frame".equals(extension.name))
        result[resultIndex++] = new DeflateFrameExtension(extension.parameters);
      else
        result[resultIndex++] = new UnsupportedExtension();
    }

    return result;
  }

  /**
   * index marks where the current token starts. For example, "a, b; c" gives an extension "a" and
   * an extension "b" with parameter c -> null.
   */
  private static void parseExtension(List<WebSocketExtension> extensions, String header) {
    WebSocketExtension extension = new WebSocketExtension();
    int index = 0;
    String lastProperty = null;
    for (int i = 0; i < header.length(); i++) {
      switch (header.charAt(i)) {
        // An '=' ends a parameter key. It is an error if no name has been read yet, or if an
        // earlier key is still waiting for its value, as in "x; a=b=c".
        case '=':
          String s = header.substring(index, i).trim();
          index = i + 1;
          if (extension.name == null)
            throw new IllegalStateException();

          if (lastProperty == null)
            lastProperty = s;
          else
            throw new IllegalStateException();
          break;
        // A ',' ends both the current token and the extension; the extension is added to the list
        // before a new one starts.
        case ',':
          s = header.substring(index, i).trim();
          index = i + 1;
          if (extension.name == null)
            extension.name = s;
          else if (lastProperty == null) {
            extension.parameters.put(s, null);
          } else {
            extension.parameters.put(lastProperty, s);
            lastProperty = null;
          }
          extensions.add(extension);
          extension = new WebSocketExtension();
          break;
        case ';':
          s = header.substring(index, i).trim();
          index = i + 1;

          if (extension.name == null)
            extension.name = s;
          else if (lastProperty == null)
            extension.parameters.put(s, null);
          else {
            extension.parameters.put(lastProperty, s);
            lastProperty = null;
          }
          break;
      }
    }

    // Any text left after the last separator completes the open entry, and the entry is added only
    // if that text is non-empty.
    String s = header.substring(index).trim();
    if (!s.isEmpty()) {
      if (extension.name == null)
        extension.name = s;
      else if (lastProperty == null)
        extension.parameters.put(s, null);
      else
        extension.parameters.put(lastProperty, s);
      extensions.add(extension);
    }
  }

}
