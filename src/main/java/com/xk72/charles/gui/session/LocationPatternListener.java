/*
 * Callback that LocationPatternMatcher calls after installing each new configuration.
 */
package com.xk72.charles.gui.session;

public interface LocationPatternListener {
	
	void onConfigChanged();

}
