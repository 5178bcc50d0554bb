/*
 * Base for remote connections carried over a socket. It holds the socket, an optional separate
 * transport, a header reader and a counting output. sendRequest connects on first use and
 * otherwise only populates the event. isReusable needs a live connection, and reuse then marks the
 * event as kept alive. close releases each stream and socket it holds and nulls the socket, which
 * ends the connected state for FilteredRemoteConnection.
 */
package com.xk72.proxy;

import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.HttpHeaderReader;
import com.xk72.throttle.ThrottledRemoteConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A remote connection over a socket
 */
public abstract class SocketRemoteConnection implements RemoteConnection
{
  private static final Logger log = LoggerFactory.getLogger("com.xk72.proxy.SocketRemoteConnection");

  protected Socket socket;

  /**
   * Socket OR ThrottledRemoteConnection
   */
  protected Socket transport;
  protected HttpHeaderReader input;
  protected CountingOutputStream output;
  public InputStream inputStream;
  protected OutputStream outputStream;

  protected SocketRemoteConnection()
  {
  }

  public SocketRemoteConnection(Socket socket, Socket transport, HttpHeaderReader input, CountingOutputStream output)
    throws IOException
  {
    this.socket = socket;
    this.transport = transport;
    this.input = input;
    this.output = output;
    // The raw streams come from the transport, not the socket. A null transport leaves both null.
    this.inputStream = (transport != null ? transport.getInputStream() : null);
    this.outputStream = (transport != null ? transport.getOutputStream() : null);
  }

  @Override
  public final void close()
  {
    if (input != null)
    {
      try
      {
        input.close();
      }
      catch (IOException e)
      {
      }
      input = null;
    }
    if (output != null)
    {
      try
      {
        output.close();
      }
      catch (IOException e)
      {
      }
      output = null;
    }
    if (socket != null)
    {
      if (log.isDebugEnabled())
        log.debug("Disconnecting from " + socket.getRemoteSocketAddress());
      try
      {
        socket.close();
      }
      catch (IOException e)
      {
      }
      // The transport is closed separately only when it is a different object, so a shared socket
      // is not closed twice.
      if (transport != null && transport != socket)
      {
        try
        {
          transport.close();
        }
        catch (IOException e)
        {
        }
      }
      socket = null;
    }
  }

  public final Socket getSocket()
  {
    return socket;
  }

  @Override
  public final HttpHeaderReader getInput()
  {
    return input;
  }

  @Override
  public final CountingOutputStream getOutput()
  {
    return output;
  }

  /**
   * Check that the connection was still open since last use
   */
  @Override
  @SneakyThrows
  public boolean isAlive()
  {
    if (socket == null)
      return false;
    // A throttled transport answers for itself. IOExceptions not caught below, for example from
    // available or unread, escape unchecked through Lombok's SneakyThrows.
    if (transport instanceof ThrottledRemoteConnection)
      return ((ThrottledRemoteConnection)transport).isAlive();

    boolean alive;
    try
    {
      // The probe uses a 1 ms read timeout. The finally block restores the old timeout, even after
      // an early return.
      int soTimeout = socket.getSoTimeout();
      try
      {
        socket.setSoTimeout(1);
        // Bytes already waiting are read out and pushed back after the probe. More than 8192
        // waiting counts as alive without buffering.
        int availableLength = input.available();
        if (availableLength > 8192)
        {
          if (log.isTraceEnabled())
            log.trace("Available too large to buffer " + availableLength);
          alive = true;
        }
        else
        {
          byte[] availableBytes = null;
          if (availableLength > 0)
          {
            if (log.isTraceEnabled())
              log.trace("Buffering available " + availableLength);
            availableBytes = new byte[availableLength];
            try
            {
              input.read(availableBytes);
            }
            catch (SocketTimeoutException e)
            {
              if (log.isTraceEnabled())
                log.trace("Timeout during available buffering");
              return true;
            }
          }
          try
          {
            // One more read decides the result: -1 means the peer closed, a byte means data
            // arrived and is pushed back, and a timeout means open but idle. For example, with
            // nothing waiting and a quiet peer, read() times out after 1 ms and the result is
            // true.
            int nextByte = input.read();
            if (nextByte == -1)
            {
              alive = false;
              if (availableBytes != null)
                input.unread(availableBytes);
            }
            else
            {
              alive = true;
              if (availableBytes != null)
                input.unread(availableBytes);
              input.unread(nextByte);
            }
          }
          catch (SocketTimeoutException e)
          {
            // none remaining
            alive = true;
            if (availableBytes != null)
              input.unread(availableBytes);
          }
        }
      }
      finally
      {
        try
        {
          socket.setSoTimeout(soTimeout);
        }
        catch (SocketException e)
        {
        }
      }
    }
    catch (SocketException e)
    {
      // A SocketException from reading or setting the timeout counts as a dead connection.
      alive = false;
    }
    return alive;
  }

  @Override
  public void onIdle()
  {
  }

  @Override
  public void sendRequest(ProxyEvent event) throws IOException
  {
    if (!isConnected())
      connect(event);
    else
      populateEvent(event);
  }

  @Override
  public boolean isReusable()
  {
    // isAlive reads from the socket, so it runs only after isConnected succeeds.
    return isConnected() && isAlive();
  }

  @Override
  public void reuse(ProxyEvent event)
  {
    populateEvent(event);
    event.setKeptAlive(true);
  }

  @Override
  public boolean supportsKeepAlive()
  {
    return true;
  }

  @Override
  public HttpHeaderReader getInputStream()
  {
    return input;
  }

  @Override
  public CountingOutputStream getOutputStream()
  {
    return output;
  }

  /**
   * Marks the event of a request that was on the connection when it was terminated.
   */
  protected void notifyTerminated(ProxyEvent event)
  {
    // A null event means no request was in progress, so nothing is marked.
    if (event != null)
      event.setException(new IOException("Connection terminated"));
  }

  @Override
  public String toString()
  {
    // Describes the transport, which close does not clear, so the address still shows after
    // closing.
    Socket remote = transport;
    if (remote == null)
      return "Remote connection - DISCONNECTED";
    else
      return "Remote connection " + remote.getRemoteSocketAddress();
  }
}
