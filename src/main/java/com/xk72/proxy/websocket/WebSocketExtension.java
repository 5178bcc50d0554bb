/*
 * Mutable name and parameters of one parsed extension; a parameter given without a value maps to
 * null.
 */
package com.xk72.proxy.websocket;

import java.util.HashMap;
import java.util.Map;

public final class WebSocketExtension {

  public String name;
  public Map<String, String> parameters = new HashMap<>();

}
