/*
 * Holds one port-forwarding rule: a protocol type, a start port with an optional end port, an
 * optional local listen address, a remote host and port, and an enabled flag. clone makes a
 * shallow field-for-field copy through Object.clone. toString joins the fields into
 * address:start-end:host:port and leaves any null part empty.
 */
package com.xk72.charles.tools;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.common.model.EnableableItem;
import com.xk72.common.util.Copyable;

/**
 * XStream reads and writes this class under the element name forwardPort.
 */
@XStreamAlias("forwardPort")
public class PortForwarding implements EnableableItem, Copyable
{
  public static final String TCP = "TCP";
  public static final String UDP = "UDP";

  private Integer sourcePort;
  private Integer endPort;
  private Integer destPort;
  private String destHost;
  private String sourceAddress;
  /**
   * type holds one of the TCP or UDP constants, so a new rule starts as enabled TCP with every
   * other field null.
   */
  private String type = TCP;
  private boolean enabled = true;

  @Override
  public PortForwarding clone()
  {
    try
    {
      // Object.clone copies each field; the Integer and String values are immutable, so sharing
      // them between copies is harmless.
      return (PortForwarding)super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      return null;
    }
  }

  public String getDestHost()
  {
    return destHost;
  }

  public void setDestHost(String destHost)
  {
    this.destHost = destHost;
  }

  public Integer getDestPort()
  {
    return destPort;
  }

  public void setDestPort(Integer destPort)
  {
    this.destPort = destPort;
  }

  public Integer getSourcePort()
  {
    return sourcePort;
  }

  public void setSourcePort(Integer sourcePort)
  {
    this.sourcePort = sourcePort;
  }

  public Integer getEndPort()
  {
    return endPort;
  }

  public void setEndPort(Integer endPort)
  {
    this.endPort = endPort;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  @Override
  public boolean isEnabled()
  {
    return enabled;
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
  
  public String getSourceAddress()
  {
    return sourceAddress;
  }
  
  public void setSourceAddress(String sourceAddress)
  {
    this.sourceAddress = sourceAddress;
  }

  @Override
  public String toString()
  {
    StringBuffer out = new StringBuffer();

    if (sourceAddress != null)
    {
      out.append(sourceAddress);
    }
    out.append(':');
    if (sourcePort != null)
    {
      out.append(sourcePort);
    }
    // The end port is written only when set; for example, no address, ports 8000 to 8010, host h
    // and port 80 give ":8000-8010:h:80".
    if (endPort != null)
    {
      out.append('-');
      out.append(endPort);
    }
    out.append(':');
    if (destHost != null)
    {
      out.append(destHost);
    }
    out.append(':');
    if (destPort != null)
    {
      out.append(destPort);
    }

    return out.toString();
  }
}
