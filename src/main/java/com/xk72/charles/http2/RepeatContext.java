/*
 * Holds the connections one repeat run shares. It keeps a proxy configured like the main one, one
 * TableUtils connection pool per host for HTTP/1, and one Http2Session per protocol, host and
 * port. Callers get a lease or a session from it while it is open. Once close() runs,
 * getConnection returns null and getSessionForEvent throws. Both maps and the closed flag are
 * guarded by synchronizing on this.
 */
package com.xk72.charles.http2;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyConfigurator;
import com.xk72.charles.gui.utils.ConnectionLease;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.server.NullProxyServer;
import com.xk72.proxy.server.ThrottledProxy;
import com.xk72.proxy.http.HttpSettings;
import com.xk72.proxy.ssl.SslConnection;
import com.xk72.throttle.ThrottleProfile;
import lombok.SneakyThrows;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class RepeatContext {
  private final ThrottledProxy proxyManager;
  private final boolean singleTransaction;
  private boolean closed;
  private final Map<String, TableUtils> utilsByHost;
  private final Map<String, Http2Session> connectionsByKey;

  /**
   * Copies the running proxy's listeners, throttling profile, throttling on/off state and external
   * proxy settings onto a private NullProxyServer, so repeated requests go out the same way as
   * proxied ones.
   */
  public RepeatContext(boolean singleTransaction) {
    NullProxyServer proxyServer = new NullProxyServer();
    proxyServer.setListeners(CharlesContext.getInstance().getProxyManager().getProxyListeners());
    ProxyConfigurator.applyThrottling(new ThrottleProfile(null), proxyServer, CharlesContext.getInstance().getConfiguration().getThrottlingConfiguration());
    proxyServer.setThrottling(CharlesContext.getInstance().getProxyManager().isThrottling());
    ProxyConfigurator.applyExternalProxy(proxyServer, CharlesContext.getInstance().getConfiguration().getExternalProxyConfiguration());
    this.proxyManager = proxyServer;
    this.closed = false;
    this.utilsByHost = new HashMap<>();
    this.connectionsByKey = new HashMap<>();
    this.singleTransaction = singleTransaction;
  }

  /**
   * The closed flag is set under the lock before anything is shut down, so no new pool or session
   * can be created while shutdown runs. IOExceptions from sessions are ignored, and the proxy is
   * released last, outside the lock.
   */
  public final void close() {
    synchronized (this) {
      closed = true;
      for (TableUtils utils : utilsByHost.values()) {
        utils.shutdown();
      }
      utilsByHost.clear();
      for (Http2Session conn : connectionsByKey.values()) {
        try {
          conn.close();
        } catch (IOException e) {
          //
        }
      }
      connectionsByKey.clear();
    }
    proxyManager.release();
  }

  public final ThrottledProxy getProxyManager2() {
    return proxyManager;
  }

  public final boolean isSingleTransaction() {
    return singleTransaction;
  }

  /**
   * Acquires a pooled connection for the event's host, wrapped in a lease; after close() this
   * throws RuntimeException instead of returning null.
   */
  public final ConnectionLease getSessionForEvent(ProxyEvent event) throws InterruptedIOException, SocketException {
    final TableUtils utils = getUtilsForHost(event.getHost());
    if (utils != null) {
      return new ConnectionLease(utils, utils.acquireConnection(event));
    } else {
      throw new RuntimeException("Repeat context closed");
    }
  }

  /**
   * Lazily creates one pool per host name; the port is not part of the key.
   */
  private TableUtils getUtilsForHost(String host) {
    synchronized (this) {
      if (closed) {
        return null;
      }

      TableUtils utils = utilsByHost.get(host);
      if (utils == null) {
        utils = new TableUtils(proxyManager);
        utilsByHost.put(host, utils);
      }
      return utils;
    }
  }

  /**
   * Hands the lease's connection back to its pool, passing the intercept flag through.
   */
  public static void applyFlag(ConnectionLease utils, boolean intercept) {
    utils.getTableUtils().releaseConnection(utils.getConnection(), intercept);
  }

  /**
   * Lombok's SneakyThrows lets checked exceptions from connect and negotiate escape without being
   * declared.
   */
  @SneakyThrows
  public final Http2Session getConnection(ProxyEvent event) {
    String key = event.getProtocol() + "://" + event.getHost() + ":" + event.getPortOrDefault();
    Http2Session conn;
    synchronized (this) {
      if (closed) {
        return null;
      }

      conn = connectionsByKey.get(key);
      // A cached session is reused only while its connection is open; the event is then marked as
      // kept alive on both sides.
      if (conn != null && conn.isOpen()) {
        event.setKeptAlive(true);
        event.setClientKeptAlive(true);
      } else {
        // Connecting and negotiating happen while holding this object's lock, so other threads
        // asking for any session wait until the handshake finishes. A closed session is replaced
        // by the put below.
        SslConnection remote = new SslConnection(proxyManager);
        remote.connect(event);

        Socket socket = remote.getSocket();
        // 300000 ms is five minutes, because every stream for this key shares this one socket.
        socket.setSoTimeout(300000); // very long timeout for HTTP/2 - this is one socket for everything

        HttpSettings httpSettings = new HttpSettings();
        httpSettings.setNames(Arrays.asList("h2"));
        // Offers "h2" as the only protocol name, so the connection is set up for HTTP/2.
        remote.negotiate(event, httpSettings);
        conn = new Http2Session(remote, event);
        connectionsByKey.put(key, conn);
      }
    }

    return conn;
  }
}
