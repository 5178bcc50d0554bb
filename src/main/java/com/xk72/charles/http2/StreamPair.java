/*
 * The request and response halves of one stream, as stored in Http2Session's stream map; close()
 * terminates all request halves before any response halves.
 */
package com.xk72.charles.http2;

import com.xk72.proxy.http2.Http2Stream;

final class StreamPair {
  private final Http2Stream request;
  private final Http2Stream response;

  StreamPair(Http2Stream request, Http2Stream response) {
    this.request = request;
    this.response = response;
  }

  public final Http2Stream getRequest() {
    return request;
  }

  public final Http2Stream getResponse() {
    return response;
  }
}
