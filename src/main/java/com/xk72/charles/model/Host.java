/*
 * A path node describing a host by protocol, name, port, a separate actual port, and tunnel and
 * HTTP/2 flags. The static formatUrl methods build the same protocol, optional ":tunnel", host and
 * port string from either a host or a transaction; toURL uses the declared port while toLocation
 * uses the actual port.
 */
package com.xk72.charles.model;

import com.xk72.common.net.Location;
import com.xk72.proxy.lib.UrlUtil;

import java.net.URL;

public class Host extends Path
  {
  private static final long serialVersionUID = 4684306040161133314L;

  private String protocol;
  private String hostName;
  private int port;
  /**
   * Defaults to -1 and is what toLocation uses, independent of the declared port.
   */
  private int actualPort = -1;
  private Boolean tunnel;
  private Boolean http2;

  public static String formatUrl(Host host)
    {
    return host.getProtocol() + (Boolean.TRUE.equals(host.getTunnel()) ? ":tunnel" : "") + "://" + host.getHostName() + ":" + host.getPort();
    }

  public static String formatUrl(Transaction transaction)
    {
    return transaction.getProtocol() + (Boolean.TRUE.equals(transaction.getTunnel()) ? ":tunnel" : "") + "://" + transaction.getHost() + ":" + transaction.getPort();
    }

  @Override
  public void accept(ModelVisitor visitor)
    {
    visitor.visitHost(this);
    }

  public String getProtocol()
    {
    return protocol;
    }

  public void setProtocol(String protocol)
    {
    this.protocol = protocol;
    }

  public String getHostName()
    {
    return hostName;
    }

  public void setHostName(String hostName)
    {
    this.hostName = hostName;
    }

  @Override
  public String toString()
    {
    if( hostName == null )
      return "<unknown>";
    // A port of -1 is left out, so host h with port -1 prints just h.
    return hostName + (port != -1 ? (":" + port) : "");
    }

  @Override
  public URL toURL()
    {
    // Without a protocol no URL is built and null is returned.
    if( protocol != null )
      return UrlUtil.newUrl(protocol, hostName, port, "");
    else
      return null;
    }

  @Override
  public Location toLocation()
    {
    return new Location(protocol, hostName, getActualPort());
    }

  public int getPort()
    {
    return port;
    }

  public void setPort(int port)
    {
    this.port = port;
    }

  public int getActualPort()
    {
    return actualPort;
    }

  public void setActualPort(int actualPort)
    {
    this.actualPort = actualPort;
    }

  public Boolean getTunnel()
    {
    return tunnel;
    }

  public void setTunnel(Boolean tunnel)
    {
    this.tunnel = tunnel;
    }

  public Boolean getHttp2()
    {
    return http2;
    }

  public void setHttp2(Boolean http2)
    {
    this.http2 = http2;
    }
  }
