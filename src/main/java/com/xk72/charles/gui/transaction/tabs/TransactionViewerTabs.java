/*
 * Keeps a JTabbedPane showing a transaction's panels in one of three layouts set by two
 * user-interface settings: two separate tabs with split or merged headers and body, or one
 * combined tab. The constructor reads both settings, subscribes to their changes, builds every
 * panel up front and calls updateTabs. Later changes reach updateTabs only when a value really
 * changes. firstViewer and secondViewer record which panels occupy tabs, and updateTabs finds
 * those tabs again with indexOfComponent on createButtonPanel. That method must therefore keep
 * returning the component that was added.
 */
package com.xk72.charles.gui.transaction.tabs;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.transaction.ContentsPanel;
import com.xk72.charles.gui.transaction.HitSelectable;
import com.xk72.charles.gui.transaction.RequestPanel;
import com.xk72.charles.gui.transaction.RequestSplitPanel;
import com.xk72.charles.gui.transaction.ResponseCombinedPanel;
import com.xk72.charles.gui.transaction.ResponseSplitPanel;
import com.xk72.charles.gui.transaction.TransactionCombinedPanel;
import com.xk72.charles.gui.transaction.TransactionSplitPanel;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.amf.AMFRPCViewer;
import com.xk72.charles.gui.transaction.viewers.amf.AMFViewer;
import com.xk72.charles.gui.transaction.viewers.gen.AuthenticationViewer;
import com.xk72.charles.gui.transaction.viewers.gen.CompressedBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.CookiesViewer;
import com.xk72.charles.gui.transaction.viewers.gen.CssBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.FlvBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.GenericTextViewer;
import com.xk72.charles.gui.transaction.viewers.gen.GenericViewerBase;
import com.xk72.charles.gui.transaction.viewers.gen.HeadersViewer;
import com.xk72.charles.gui.transaction.viewers.gen.HexBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.HtmlBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.ImageBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.JavaScriptBodyViewer;
import com.xk72.charles.gui.transaction.viewers.gen.RawBodyViewer;
import com.xk72.charles.gui.transaction.viewers.json.JsonBodyColumn;
import com.xk72.charles.gui.transaction.viewers.json.JsonRawViewer;
import com.xk72.charles.gui.transaction.viewers.json.JsonTextViewer;
import com.xk72.charles.gui.transaction.viewers.json.JsonTreeViewer;
import com.xk72.charles.gui.transaction.viewers.multipart.MultipartBodyViewer;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufTextViewer;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufViewer;
import com.xk72.charles.gui.transaction.viewers.urlencoded.URLEncodedBodyViewer;
import com.xk72.charles.gui.transaction.viewers.websocket.WebSocketBodyViewer;
import com.xk72.charles.gui.transaction.viewers.xml.SOAPViewer;
import com.xk72.charles.gui.transaction.viewers.xml.XmlSourceViewer;
import com.xk72.charles.gui.transaction.viewers.xml.XmlTreeViewer;
import com.xk72.lib.ForwardingPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

public abstract class TransactionViewerTabs implements PropertyChangeListener {
    /**
     * Supplied by the caller. This class reads its selected index and adds, inserts, removes and
     * replaces tabs only for its own panels.
     */
    private final JTabbedPane tabbedPane;

    /**
     * Both are null until the first updateTabs. In combined mode both hold combinedView; otherwise
     * they hold the pair of panels chosen by combineHeadersAndBody.
     */
    private HitSelectable firstViewer;
    private HitSelectable secondViewer;

    private TransactionSplitPanel bodyView;
    private TransactionSplitPanel headersView;

    private TransactionCombinedPanel combinedHeadersView;
    private TransactionCombinedPanel combinedBodyView;

    private ContentsPanel combinedView;

    /**
     * Cached copies of the configuration flags, compared with incoming values so the tabs are
     * rebuilt only on a real change.
     */
    private boolean combineHeadersAndBody;
    private boolean combineRequestAndResponse;

    public TransactionViewerTabs(JTabbedPane tabbedPane) {
        this.tabbedPane = tabbedPane;

        UserInterfaceConfiguration userInterfaceConfiguration = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
        combineHeadersAndBody = userInterfaceConfiguration.isCombineHeadersAndBody();
        combineRequestAndResponse = userInterfaceConfiguration.isCombineRequestAndResponse();
        // Each setting gets its own listener, and propertyChange tells the events apart by
        // property name.
        userInterfaceConfiguration.addPropertyChangeListener("combineHeadersAndBody", new ForwardingPropertyChangeListener(userInterfaceConfiguration, this));
        userInterfaceConfiguration.addPropertyChangeListener("combineRequestAndResponse", new ForwardingPropertyChangeListener(userInterfaceConfiguration, this));

        // bodyViewers and headerViewers build fresh lists of new viewer instances on every call,
        // so the split and combined panels get separate viewer objects from them.
        bodyView = new RequestSplitPanel(amfResponseViewers(), amfRequestViewers());
        headersView = new ResponseSplitPanel(headerViewers(), bodyViewers());

        combinedHeadersView = new RequestPanel(amfResponseViewers(), amfRequestViewers(), false);
        combinedBodyView = new ResponseCombinedPanel(headerViewers(), bodyViewers());

        // All panels exist before updateTabs runs, so whichever layout the settings ask for can be
        // shown at once.
        combinedView = new ContentsPanel(combinedHeadersView, combinedBodyView);

        // updateTabs ends in the abstract onTabsChanged, so a subclass override runs here, before
        // the subclass's own field initialisers and constructor body.
        updateTabs();
    }

    /**
     * The viewer factories are protected so subclasses can change the viewer lists. They are
     * called from this constructor, so overrides also run before the subclass's fields are set.
     */
    protected List<TransactionViewer> bodyViewers() {
        List<TransactionViewer> dataViewers = new ArrayList<>();
        dataViewers.add(new GenericTextViewer());
        dataViewers.add(new HexBodyViewer());
        dataViewers.add(new CompressedBodyViewer());
        dataViewers.add(new HtmlBodyViewer());
        dataViewers.add(new CssBodyViewer());
        dataViewers.add(new JavaScriptBodyViewer());
        dataViewers.add(new ImageBodyViewer());
        dataViewers.add(new XmlTreeViewer());
        dataViewers.add(new XmlSourceViewer());
        dataViewers.add(new AMFRPCViewer());
        dataViewers.add(new AMFViewer());
        dataViewers.add(new URLEncodedBodyViewer());
        dataViewers.add(new MultipartBodyViewer());
        dataViewers.add(new GenericViewerBase());
        dataViewers.add(new FlvBodyViewer());
        dataViewers.add(new JsonTreeViewer());
        dataViewers.add(new JsonTextViewer());
        dataViewers.add(new JsonBodyColumn());
        dataViewers.add(new SOAPViewer());
        dataViewers.add(new ProtobufViewer());
        dataViewers.add(new ProtobufTextViewer());
        dataViewers.add(new WebSocketBodyViewer());
        dataViewers.add(new RawBodyViewer());
        return dataViewers;
    }

    protected List<TransactionViewer> headerViewers() {
        List<TransactionViewer> headerViewers = new ArrayList<>();
        headerViewers.add(new HeadersViewer());
        headerViewers.add(new CookiesViewer());
        headerViewers.add(new AuthenticationViewer());
        headerViewers.add(new JsonRawViewer());
        return headerViewers;
    }

    protected List<TransactionViewer> amfRequestViewers() {
        return AMFRPC.getRequestViewers();
    }

    protected List<TransactionViewer> amfResponseViewers() {
        return AMFRPC.getResponseViewers();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The new value is cast and unboxed, so the event must carry a non-null Boolean; other
        // property names are ignored.
        if (evt.getPropertyName().equals("combineHeadersAndBody")) {
            setCombineHeadersAndBody((Boolean) evt.getNewValue());
        } else if (evt.getPropertyName().equals("combineRequestAndResponse")) {
            // Same change check as setCombineHeadersAndBody, done inline because this flag has no
            // setter.
            boolean old = this.combineRequestAndResponse;
            this.combineRequestAndResponse = (Boolean) evt.getNewValue();
            if (old != this.combineRequestAndResponse) {
                updateTabs();
            }
        }
    }

    public final void refresh() {
        bodyView.getTable();
        headersView.getTable();
        combinedView.getTable();
    }

    /**
     * Also reached from propertyChange. Setting the current value again leaves the tabs untouched.
     */
    public final void setCombineHeadersAndBody(boolean combineHeadersAndBody) {
		boolean oldValue = this.combineHeadersAndBody;
        this.combineHeadersAndBody = combineHeadersAndBody;
        if (oldValue != combineHeadersAndBody) {
            updateTabs();
        }
    }

    private void updateTabs() {
        // Read before any tab is removed or inserted, because those shift indices and the
        // selection. It is compared against the old tab positions below.
        int selectedIndex = this.tabbedPane.getSelectedIndex();

        if (this.combineRequestAndResponse && this.combinedView != null) {
            // replace the two separate tabs with the single combined tab, if it isn't shown yet
            if (this.tabbedPane.indexOfComponent(combinedView.createButtonPanel()) == -1) {
                // If both separate tabs are found, the combined tab takes the first one's place.
                // For example, with tabs at 1 and 2 and tab 2 selected, both are removed, the
                // combined tab goes in at 1, and index 1 is selected.
                int i1 = (firstViewer != null) ? this.tabbedPane.indexOfComponent(firstViewer.createButtonPanel()) : -1;
				int i2 = (secondViewer != null) ? this.tabbedPane.indexOfComponent(secondViewer.createButtonPanel()) : -1;

                if (i1 != -1 && i2 != -1) {
                    this.tabbedPane.remove(firstViewer.createButtonPanel());
                    this.tabbedPane.remove(secondViewer.createButtonPanel());

					// combinedView is populated each time its tab is added, and emptied with
					// clearPanels when it is split again.
					combinedView.populate();
					this.tabbedPane.insertTab(combinedView.getTitle(), null, combinedView.createButtonPanel(), null, i1);
					if (selectedIndex == i1 || selectedIndex == i2) {
						this.tabbedPane.setSelectedIndex(i1);
					}
                } else {
					// Reached when either separate tab is missing, as on the constructor's call
					// when both viewers are still null, and the combined tab is then appended at
					// the end.
					combinedView.populate();
					this.tabbedPane.add(combinedView.createButtonPanel(), combinedView.getTitle());
                }
            }

            // These assignments run even when the combined tab was already shown, so the getters
            // return combinedView in this mode and a later switch back finds its tab through these
            // fields.
            this.firstViewer = this.combinedView;
            this.secondViewer = this.combinedView;
        } else {
			// All three positions are read before firstViewer and secondViewer are reassigned.
			// After that, the lookups would search for the newly chosen panels instead of the tabs
			// actually showing.
			int i4 = (this.combinedView != null) ? this.tabbedPane.indexOfComponent(combinedView.createButtonPanel()) : -1;
			int i1 = (this.firstViewer != null) ? this.tabbedPane.indexOfComponent(firstViewer.createButtonPanel()) : -1;
			int i2 = (this.secondViewer != null) ? this.tabbedPane.indexOfComponent(secondViewer.createButtonPanel()) : -1;

            this.firstViewer = this.combineHeadersAndBody ? this.combinedHeadersView : this.bodyView;
            this.secondViewer = this.combineHeadersAndBody ? this.combinedBodyView : this.headersView;

            if (i4 != -1) {
                // split the combined tab back into two tabs at its position
                this.tabbedPane.removeTabAt(i4);
				if (this.combinedView != null) {
					this.combinedView.clearPanels();
				}
                // The two panels fill the combined tab's slot in order. For example, a combined
                // tab at 2 that was selected becomes the first panel at 2 and the second at 3,
                // with index 2 selected.
                this.tabbedPane.insertTab(firstViewer.getTitle(), null, firstViewer.createButtonPanel(), null, i4);
                this.tabbedPane.insertTab(secondViewer.getTitle(), null, secondViewer.createButtonPanel(), null, i4 + 1);
				if (selectedIndex == i4) {
					this.tabbedPane.setSelectedIndex(i4);
				}
            } else if (i1 != -1 && i2 != -1) {
                // When the separate tabs already exist, as when only combineHeadersAndBody
                // changed, their components are swapped in place. setComponentAt leaves the tab
                // titles and positions as they were.
                this.tabbedPane.setComponentAt(i1, this.firstViewer.createButtonPanel());
                this.tabbedPane.setComponentAt(i2, this.secondViewer.createButtonPanel());
            } else {
				// Reached when neither the combined tab nor both separate tabs are found, as on
				// the first call in split mode, and both panels are appended in order.
				if (this.firstViewer != null) {
					this.tabbedPane.add(this.firstViewer.createButtonPanel(), this.firstViewer.getTitle());
				}
				if (this.secondViewer != null) {
					this.tabbedPane.add(this.secondViewer.createButtonPanel(), this.secondViewer.getTitle());
				}
            }
        }

        // Called after every pass, including a combined-mode pass that changed no tabs.
        onTabsChanged();
    }

    /**
     * Subclass hook run at the end of each updateTabs, including the pass inside this class's
     * constructor.
     */
    protected abstract void onTabsChanged();

    /**
     * Never null once the constructor has finished, and in combined mode both getters return the
     * same combinedView.
     */
    public final HitSelectable getFirstViewer() {
        return firstViewer;
    }

    public final HitSelectable getSecondViewer() {
        return secondViewer;
    }
}
