/*
 * Action behind the Clear Cache button. It empties the descriptor cache, rewrites the four
 * statistic labels from the cache's counters and refreshes the locations table, so every view
 * reflects the state after clearing. The labels and table model are handed in by
 * ProtobufSettingsPanel$CachingPanel when it builds the button.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.util.ResourceCache;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ProtobufSettingsPanel$CachingPanel$1 extends AbstractAction {
    final ResourceCache cache;
    final EnableAwareJLabel cacheSize;
    final EnableAwareJLabel hits;
    final EnableAwareJLabel misses;
    final EnableAwareJLabel notModifieds;
    final ProtobufSettingsPanel$CacheLocationsTableModel tableModel;
    final ProtobufSettingsPanel$CachingPanel cachingPanel;

    ProtobufSettingsPanel$CachingPanel$1(ProtobufSettingsPanel$CachingPanel panel, ResourceCache cache, EnableAwareJLabel cacheSize, EnableAwareJLabel hits, EnableAwareJLabel misses, EnableAwareJLabel notModifieds, ProtobufSettingsPanel$CacheLocationsTableModel tableModel) {
        super();
        cachingPanel = panel;
        this.cache = cache;
        this.cacheSize = cacheSize;
        this.hits = hits;
        this.misses = misses;
        this.notModifieds = notModifieds;
        this.tableModel = tableModel;
    }

    public void actionPerformed(ActionEvent e) {
        cache.clear();
        // Concatenating with "" turns each numeric counter into label text; the counters are read
        // after clear, so they show post-clear values.
        cacheSize.setText("" + cache.getSize());
        hits.setText("" + cache.getHits());
        misses.setText("" + cache.getMisses());
        notModifieds.setText("" + cache.getNotModifieds());
        // Needed because the table model keeps the URI list from its previous fetch.
        tableModel.refresh();
    }
}
