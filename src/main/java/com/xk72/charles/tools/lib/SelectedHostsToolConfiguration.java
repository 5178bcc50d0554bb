/*
 * Persistent settings for a tool that can be switched on and restricted to a chosen set of
 * locations, stored under the XStream alias selectedHostsTool. selectLocation and deselectLocation
 * edit the pattern list in place and then pass it back through setLocations, which announces a
 * locations property change once a context exists. The deprecated setters translate older mode and
 * enabled values onto the two boolean flags.
 */
package com.xk72.charles.tools.lib;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.config.AbstractConfiguration;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.tools.spi.lib.EnabledToolConfiguration;
import com.xk72.charles.tools.spi.lib.LocationUsingToolConfiguration;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatcher;
import com.xk72.common.net.LocationPattern;

import java.util.Collection;

@XStreamAlias("selectedHostsTool")
public class SelectedHostsToolConfiguration extends AbstractConfiguration implements EnabledToolConfiguration, LocationUsingToolConfiguration {

  private LocationPatternConfiguration locations = new LocationPatternConfiguration();
  private boolean toolEnabled;
  private boolean useSelectedLocations;

  @Override
  public void init(final CharlesConfiguration context) {
    super.init(context);
    this.locations.createConfiguration();
  }

  /**
   * Returns whether the selection changed. With no matching pattern an exact entry is appended; a
   * matching enabled pattern changes nothing and gives false; a matching disabled pattern for this
   * same location is re-enabled, while a disabled one whose location is null or different stays as
   * is and a new exact entry is appended.
   */
  public boolean selectLocation(final Location location) {
    final LocationPatternConfiguration c = getLocations();
    final LocationPattern pattern = LocationMatcher.findMatch(location, c.getLocationPatterns(), false);
    if (pattern == null) {
      c.add(new DefaultLocationMatch(location));
      // The same list object is reassigned so that the property change is fired.
      setLocations(c);
      return true;
    }
    else {
      if (pattern.isEnabled()) return false;
      else {
        if (pattern.getLocation() != null && pattern.getLocation().equals(location)) {
          pattern.setEnabled(true);
        }
        else {
          c.add(new DefaultLocationMatch(location));
        }
        setLocations(c);
        return true;
      }
    }
  }

  /**
   * Only an exact pattern is removed, and true is returned whether or not one was found.
   */
  public boolean deselectLocation(final Location location) {
    final LocationPatternConfiguration c = getLocations();
    final LocationPattern pattern = LocationMatcher.findExact(location, c.getLocationPatterns());
    if (pattern != null) {
      c.remove(pattern);
      setLocations(c);
      return true;
    }
    else {
      return true;
    }
  }

  @Deprecated
  public void setEnabled(final boolean enabled) {
    // Acts only when the flag really changes: enabling picks mode 1 (all locations) when there is
    // no list and mode 2 (selected only) otherwise, and disabling picks mode 0.
    if (enabled && !isToolEnabled()) {
      if (locations == null) {
        setMode(1);
      }
      else {
        setMode(2);
      }
    }
    else if (!enabled && isToolEnabled()) {
      setMode(0);
    }
  }

  @Override
  public boolean isToolEnabled() {
    return toolEnabled;
  }

  @Override
  public void setToolEnabled(final boolean toolEnabled) {
    this.toolEnabled = toolEnabled;
  }

  public boolean isUseSelectedLocations() {
    return useSelectedLocations;
  }

  public void setUseSelectedLocations(final boolean useSelectedLocations) {
    this.useSelectedLocations = useSelectedLocations;
  }

  @Deprecated
  public void setSelectedHosts(final boolean selected) {
    setUseSelectedLocations(selected);
  }

  public LocationPatternConfiguration getLocations() {
    return locations;
  }

  @Override
  public Collection<? extends LocationPattern> getUsedLocations() {
    return locations.getLocationPatterns();
  }

  public void setLocations(final LocationPatternConfiguration locations) {
    this.locations = locations;
    // No event is sent while context is null.
    if (context != null) context.firePropertyChange("locations", null, locations);
  }

  @Deprecated
  public LocationPatternConfiguration getHosts() {
    return locations;
  }

  /**
   * Mode 1 enables the tool for all locations, 2 enables it for selected locations only, 0 turns
   * both flags off; any other value changes nothing.
   */
  @Deprecated
  public void setMode(final int mode) {
    switch (mode) {
      case 1 :
        toolEnabled = true;
        useSelectedLocations = false;
        return;
      case 2 :
        toolEnabled = true;
        useSelectedLocations = true;
        return;
      case 0 :
        toolEnabled = false;
        useSelectedLocations = false;
        break;
      default:
        break;
    }
  }

}
