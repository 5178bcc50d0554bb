/*
 * Applies configuration property changes to the session frame passed as the source: autoScroll
 * sets a frame flag, the regex option stores its flag and rebuilds the sequence and the filter,
 * and the transaction limit is pushed into the sequence navigator's node list.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.lib.FrameConfigListenerBase;

import java.beans.PropertyChangeEvent;

final class FrameConfigPropertyHandler extends FrameConfigListenerBase {
	FrameConfigPropertyHandler(UserInterfaceConfiguration configuration, AbstractSessionFrame frame) {
		super(configuration, frame);
	}

	@Override
	public final void handlePropertyChange(Object source, PropertyChangeEvent event) {
		AbstractSessionFrame frame = (AbstractSessionFrame)source;

		if(event.getPropertyName().equals("autoScroll")) {
			frame.autoScrollSequence = (Boolean)event.getNewValue();
		} else if(event.getPropertyName().equals("sequence.filterRegex")) {
			frame.sequenceFilterRegex = (Boolean)event.getNewValue();
			// The flag is stored before both refreshes run, so the sequence update and the filter
			// update both run after the new setting is in place.
			frame.updateSequence();
			frame.updateFilter();
		} else if(event.getPropertyName().equals("sequence.maxTransactions")) {
			((com.xk72.charles.gui.session.nodelist.SortedNodeList)frame.sequenceNav.getNodeList()).setLimit((Integer)event.getNewValue());
		}
	}

}
