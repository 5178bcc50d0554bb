/*
 * Stored rewrite settings under the XStream alias rewrite: a debugging flag and an ordered list of
 * rewrite sets. init repairs state read back from storage before the sets are used, and
 * getUsedLocations gathers the host patterns of every set into one new list, keeping duplicates.
 */
package com.xk72.charles.tools.rewrite;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.tools.spi.AbstractEnabledToolConfiguration;
import com.xk72.charles.tools.spi.lib.LocationUsingToolConfiguration;
import com.xk72.common.net.LocationPattern;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@XStreamAlias("rewrite")
public class RewriteConfiguration extends AbstractEnabledToolConfiguration implements LocationUsingToolConfiguration {

  private boolean debugging;
  private List<RewriteSet> sets = new ArrayList<RewriteSet>();

  @Override
  public void init(final CharlesConfiguration context) {
    super.init(context);
    // A deserialised object may carry a null list or null entries; nulls are dropped through the
    // iterator so the loop can remove while walking, and every remaining set is initialised.
    if (sets != null) {
      for (final Iterator<RewriteSet> iter = sets.iterator(); iter.hasNext();) {
        final RewriteSet set = iter.next();
        if (set != null) {
          set.init();
        }
        else {
          iter.remove();
        }
      }
    }
    else {
      sets = new ArrayList<RewriteSet>();
    }
  }

  public List<RewriteSet> getSets() {
    return sets;
  }

  public void setSets(final List<RewriteSet> sets) {
    this.sets = sets;
  }

  public boolean isDebugging() {
    return debugging;
  }

  public void setDebugging(final boolean debugging) {
    this.debugging = debugging;
  }

  public void addSet(final RewriteSet set) {
    sets.add(set);
  }

  @Override
  public Collection<? extends LocationPattern> getUsedLocations() {
    final List<LocationPattern> locations = new ArrayList<LocationPattern>();
    for (final RewriteSet rs : getSets()) {
      locations.addAll(rs.getHosts().getLocationPatterns());
    }
    return locations;
  }

}
