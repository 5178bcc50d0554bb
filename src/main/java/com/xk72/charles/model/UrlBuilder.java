package com.xk72.charles.model;

import com.xk72.proxy.http.HttpUtils;

final class UrlBuilder
  {
  public static String buildUrl(String protocol, String host, int port, String url)
    {
    if( port < 0 )
      {
      try
        {
        port = HttpUtils.getDefaultPort(protocol);
        }
      catch( HttpUtils.UnsupportedProtocolException e )
        {
        // ignore
        }
      }
    // Estimated port digit count for sizing the buffer: 2 for 80, 3 for 443, otherwise 5.
    int portLength = (port == 80 ? 2 : port == 443 ? 3 : 5);
    String path = url != null && !url.isEmpty() ? url : "/";
    int capacity = 4 + protocol.length() + host.length() + portLength + path.length();
    StringBuffer buffer = new StringBuffer(capacity);
    buffer.append(protocol);
    buffer.append("://");
    buffer.append(host);
    buffer.append(":");
    buffer.append(port);
    buffer.append(path);
    return buffer.toString();
    }
  }
