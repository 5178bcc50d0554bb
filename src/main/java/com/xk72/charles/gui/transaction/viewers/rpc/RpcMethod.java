/*
 * Mutable holder for an RPC method's name and three untyped values: request, response and extra.
 */
package com.xk72.charles.gui.transaction.viewers.rpc;

public final class RpcMethod {
  private String name;
  private Object request;
  private Object response;
  private Object extra;

  public final void setName(final String name) {
    this.name = name;
  }

  public final Object getRequest() {
    return request;
  }

  public final void setRequest(final Object request) {
    this.request = request;
  }

  public final Object getResponse() {
    return response;
  }

  public final void setResponse(final Object response) {
    this.response = response;
  }

  public final Object getExtra() {
    return extra;
  }

  public final void setExtra(final Object extra) {
    this.extra = extra;
  }

  /**
   * Returns the name, which stays null until setName is called; the class has no separate getter
   * for it.
   */
  @Override
  public final String toString() {
    return name;
  }
}
