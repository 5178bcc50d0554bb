/*
 * Common base for GUI tools that keeps the tool's name, looks up or creates its stored
 * configuration, and notifies tool listeners of activation changes. getConfiguration fetches the
 * entry registered under getName() and, on first use, builds one reflectively from
 * getConfigurationClass() and registers it. Listeners live in a lazily created list guarded by the
 * instance lock; the fire methods copy that list under the lock and call the listeners outside it.
 */
package com.xk72.charles.tools.lib;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.tools.CharlesGUITool;
import com.xk72.charles.tools.spi.lib.ToolListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.KeyStroke;

public abstract class AbstractCharlesTool implements CharlesGUITool {

  /**
   * Captured once from the singleton at construction; getConfiguration still reads
   * CharlesContext.getInstance() directly instead of this field.
   */
  public CharlesContext context;
  private List<ToolListener> listeners;
  private final String toolName;

  public AbstractCharlesTool(final String toolName) {
    this.toolName = toolName;
    this.context = CharlesContext.getInstance();
  }

  @Override
  public void init() {

  }

  @Override
  public abstract boolean isSupportsActivate();

  @Override
  public abstract boolean isActivatable();

  @Override
  public abstract boolean isActive();

  @Override
  public abstract void activate(final boolean activate);

  @Override
  public abstract void update();

  @Override
  public abstract Action getAction();

  @Override
  public KeyStroke getAccelerator() {
    return null;
  }

  public Configuration getConfiguration() {
    // Configurations are keyed by tool name, so two tools returning the same name share one entry.
    Configuration c = CharlesContext.getInstance().getConfiguration().getToolConfiguration().getConfig(getName());
    if (c == null) {
      c = createConfiguration();
      CharlesContext.getInstance().getConfiguration().getToolConfiguration().createConfig(getName(), c);
    }
    return c;
  }

  /**
   * Requires a no-argument constructor on the configuration class; every reflective failure is
   * wrapped in IllegalStateException, and a null class yields null.
   */
  private Configuration createConfiguration() {
    final Class configClass = getConfigurationClass();
    if (configClass != null) {
      try {
        return (Configuration)configClass.getDeclaredConstructor().newInstance();
      }
      catch (final InstantiationException e) {
        throw new IllegalStateException(e);
      }
      catch (final IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
      catch (final IllegalArgumentException e) {
        throw new IllegalStateException(e);
      }
      catch (final InvocationTargetException e) {
        throw new IllegalStateException(e);
      }
      catch (final NoSuchMethodException e) {
        throw new IllegalStateException(e);
      }
      catch (final SecurityException e) {
        throw new IllegalStateException(e);
      }
    }
    return null;
  }

  @Override
  public String getName() {
    return toolName;
  }

  @Override
  public synchronized void addToolListener(final ToolListener toolListener) {
    // The list is created on first registration; adding the same listener twice registers it
    // twice.
    if (listeners == null) listeners = new ArrayList<ToolListener>();
    listeners.add(toolListener);
  }

  @Override
  public synchronized void removeToolListener(final ToolListener toolListener) {
    // ArrayList.remove drops only the first equal entry.
    listeners.remove(toolListener);
  }

  protected final void fireToolActivated() {
    List<ToolListener> currentListeners;
    // Copying under the lock lets a listener add or remove listeners during its callback without
    // disturbing this loop, and keeps callbacks from running while the lock is held.
    synchronized (this) {
      currentListeners = listeners != null ? new ArrayList<ToolListener>(listeners) : null;
    }

    if (currentListeners != null) {
      for (final ToolListener tl : currentListeners) {
        tl.toolActivated(this);
      }
    }
  }

  protected final void fireToolDeactivated() {
    List<ToolListener> currentListeners;
    synchronized (this) {
      currentListeners = listeners != null ? new ArrayList<ToolListener>(listeners) : null;
    }

    if (currentListeners != null) {
      for (final ToolListener tl : currentListeners) {
        tl.toolDeactivated(this);
      }
    }
  }

}
