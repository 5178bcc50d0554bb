/*
 * An input stream with no content, whose every read reports end of stream by returning -1 at once.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import java.io.InputStream;

final class EmptyInputStream extends InputStream {
  @Override
  public final int read() {
    return -1;
  }

  @Override
  public final int read(final byte[] b, final int off, final int len) {
    return -1;
  }

  @Override
  public final int read(final byte[] b) {
    return -1;
  }
}
