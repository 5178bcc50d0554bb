/*
 * Composite ProxyListener that passes every callback, with its arguments unchanged, to each
 * registered listener in list order. Changes are copy-on-write: add and remove build a new list
 * and swap the field while holding the lock. Dispatch methods read the field without locking and
 * loop over the list they got, so adding or removing a listener during a dispatch does not disturb
 * that loop.
 */
package com.xk72.proxy;

import com.xk72.proxy.websocket.WebSocketMessage;

import java.util.ArrayList;
import java.util.List;

public class ProxyListenerGroup implements ProxyListener
{
  /**
   * Replaced on each change, never edited in place. Each dispatch loop iterates the list it read
   * when the loop began.
   */
  protected List<ProxyListener> listeners = new ArrayList<ProxyListener>();

  /**
   * Duplicates are allowed, and a listener added twice is called twice per event.
   */
  public synchronized void addListener(ProxyListener listener)
  {
    ArrayList<ProxyListener> list = new ArrayList<ProxyListener>(listeners);
    list.add(listener);
    listeners = list;
  }

  /**
   * Removes only the first equal occurrence. Removing an absent listener still swaps in an
   * identical copy.
   */
  public synchronized final void removeListener(ProxyListener listener)
  {
    ArrayList<ProxyListener> list = new ArrayList<ProxyListener>(listeners);
    list.remove(listener);
    listeners = list;
  }

  public void connectionEstablished(Connection connection)
  {
    // Dispatch runs on the caller's thread. An unchecked exception from one listener stops
    // delivery to the listeners after it.
    for (ProxyListener listener : listeners)
      listener.connectionEstablished(connection);
  }

  public void connectionTerminated(Connection connection)
  {
    for (ProxyListener listener : listeners)
      listener.connectionTerminated(connection);
  }

  public void transactionComplete(ProxyEvent event)
  {
    for (ProxyListener listener : listeners)
      listener.transactionComplete(event);
  }

  public void transactionConnect(ProxyEvent event)
  {
    for (ProxyListener listener : listeners)
      listener.transactionConnect(event);
  }

  public void cancelTransaction(ProxyEvent event)
  {
    for (ProxyListener listener : listeners)
      listener.cancelTransaction(event);
  }

  public void receivedRequest(ProxyEvent event) throws ProxyException
  {
    // The only callback declared to throw: a ProxyException from any listener propagates at once,
    // and later listeners are not called.
    for (ProxyListener listener : listeners)
      listener.receivedRequest(event);
  }

  public void receivedRequestAddress(ProxyEvent event)
  {
    for (ProxyListener listener : listeners)
      listener.receivedRequestAddress(event);
  }

  public void receivedRequestHeader(ProxyEvent event)
  {
    for (ProxyListener listener : listeners)
      listener.receivedRequestHeader(event);
  }

  public void receivedRequestURL(ProxyEvent event)
  {
    for (ProxyListener listener : listeners)
      listener.receivedRequestURL(event);
  }

  public void receivedResponse(ProxyEvent event)
  {
    for (ProxyListener listener : listeners)
      listener.receivedResponse(event);
  }

  public void receivedResponseHeader(ProxyEvent event)
  {
    for (ProxyListener listener : listeners)
      listener.receivedResponseHeader(event);
  }

  public void receivingRequestBody(ProxyEvent event, byte[] buffer, int size)
  {
    // The same buffer and size go to every listener in turn, so a listener that changes the buffer
    // changes what later ones see.
    for (ProxyListener listener : listeners)
      listener.receivingRequestBody(event, buffer, size);
  }

  public void receivingResponseBody(ProxyEvent event, byte[] buffer, int size)
  {
    for (ProxyListener listener : listeners)
      listener.receivingResponseBody(event, buffer, size);
  }

  public void webSocketEstablished(ProxyEvent event)
  {
    for (ProxyListener listener : listeners)
      listener.webSocketEstablished(event);
  }

  public void receivingRequestWebSocketMessage(ProxyEvent event, WebSocketMessage message)
  {
    for (ProxyListener listener : listeners)
      listener.receivingRequestWebSocketMessage(event, message);
  }

  public void receivingResponseWebSocketMessage(ProxyEvent event, WebSocketMessage message)
  {
    for (ProxyListener listener : listeners)
      listener.receivingResponseWebSocketMessage(event, message);
  }

  public void requestWebSocketMessageParsingAborted(ProxyEvent event)
  {
    for (ProxyListener listener : listeners)
      listener.requestWebSocketMessageParsingAborted(event);
  }

  public void responseWebSocketMessageParsingAborted(ProxyEvent event)
  {
    for (ProxyListener listener : listeners)
      listener.responseWebSocketMessageParsingAborted(event);
  }

  public void transactionException(ProxyEvent event)
  {
    for (ProxyListener listener : listeners)
      listener.transactionException(event);
  }

  public void transactionBlocked(ProxyEvent event)
  {
    for (ProxyListener listener : listeners)
      listener.transactionBlocked(event);
  }

  public void resolvingRemote(ProxyEvent event)
  {
    for (ProxyListener listener : listeners)
      listener.resolvingRemote(event);
  }

  public void connectingToRemote(ProxyEvent event)
  {
    for (ProxyListener listener : listeners)
      listener.connectingToRemote(event);
  }

  public void connectedToRemote(ProxyEvent event)
  {
    for (ProxyListener listener : listeners)
      listener.connectedToRemote(event);
  }
}
