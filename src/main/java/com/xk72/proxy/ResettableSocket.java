/*
 * Socket that can be reused after closing. A static initializer looks up Socket's private setImpl
 * method and its created, bound, connected and closed fields by reflection. reset clears those
 * flags and calls setImpl so the same object can be bound and connected again. If any lookup
 * fails, resettable stays false and reset throws IllegalStateException, so callers check
 * isResettable first.
 */
package com.xk72.proxy;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;

/**
 * @see com.xk72.proxy.ConnectingSocket
 */
public class ResettableSocket extends Socket
{
  private static boolean resettable = false;
  private static Method setImplMethod;
  private static Field createdField;
  private static Field boundField;
  private static Field connectedField;
  private static Field closedField;

  static
  {
    try
    {
      setImplMethod = Socket.class.getDeclaredMethod("setImpl");
      setImplMethod.setAccessible(true);

      createdField = Socket.class.getDeclaredField("created");
      createdField.setAccessible(true);

      boundField = Socket.class.getDeclaredField("bound");
      boundField.setAccessible(true);

      connectedField = Socket.class.getDeclaredField("connected");
      connectedField.setAccessible(true);

      closedField = Socket.class.getDeclaredField("closed");
      closedField.setAccessible(true);

      resettable = true;
    }
    catch (Throwable t)
    {
      resettable = false;
    }
  }

  protected static boolean isResettable()
  {
    return resettable;
  }

  protected final void reset() throws IOException
  {
    if (!resettable)
      throw new IllegalStateException("Cannot reset socket");
    // Close errors are ignored so that a socket in any state can be reset.
    try
    {
      close();
    }
    catch (Throwable t)
    {
      // ignore
    }
    try
    {
      boundField.set(this, Boolean.FALSE);
      createdField.set(this, Boolean.FALSE);
      connectedField.set(this, Boolean.FALSE);
      closedField.set(this, Boolean.FALSE);
      setImplMethod.invoke(this);
    }
    catch (Throwable t)
    {
      // Reflection failures surface as an IOException, which ConnectingSocket's retry loop catches
      // like a failed attempt.
      throw new IOException("Failed to reset socket", t);
    }
  }
}
