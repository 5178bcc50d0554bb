/*
 * Settings page for protobuf descriptor caching, with an enable checkbox, a TTL field in seconds,
 * cache statistics, a table of cached URIs and a Clear Cache button. The configuration stores the
 * TTL in milliseconds; the panel divides by 1000 when loading and multiplies by 1000 when saving.
 * preSave rejects a negative TTL, and save writes the TTL and checkbox state. The statistics and
 * table are read from the default viewer's descriptor cache when the panel is built, and are
 * updated afterwards only by the Clear Cache action.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ProtobufConfiguration;
import com.xk72.charles.gui.lib.EnableAwareJLabel;
import com.xk72.charles.gui.transaction.viewers.protobuf.AbstractProtocolBuffersViewer;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.gui.utils.TableUtils;
import com.xk72.util.ResourceCache;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableRowSorter;

import org.violetlib.vaquaclient.JTableWithMargins;

public class ProtobufSettingsPanel$CachingPanel extends SettingsPanel {
    private final JCheckBox bCacheProtobufDescriptors = new JCheckBox("Cache resolved protobuf descriptors");
    private final JTextField fCacheTTL = new JTextField(7);

    public ProtobufSettingsPanel$CachingPanel() {
        super("Cache");
        ProtobufConfiguration protobufConfiguration = ctx.getConfiguration().getProtobufConfiguration();

        bCacheProtobufDescriptors.setSelected(protobufConfiguration.isCacheDescriptors());

        // Integer division drops the remainder: a stored 90500 ms shows as 90.
        fCacheTTL.setText(String.valueOf(protobufConfiguration.getHeuristicTTL() / 1000L));

        JPanel p = new JPanel(FormUtils.dsOH());
        p.add(bCacheProtobufDescriptors, "span, left, gaptop u");
        p.add(new EnableAwareJLabel("Cache TTL (seconds):", fCacheTTL));
        p.add(fCacheTTL);

        // the TTL field is only enabled while caching is switched on
        fCacheTTL.setEnabled(isEnabled() && bCacheProtobufDescriptors.isSelected());
        bCacheProtobufDescriptors.addChangeListener(new EnableWithCheckBoxListener(this, fCacheTTL, bCacheProtobufDescriptors));

        final ResourceCache cache = AbstractProtocolBuffersViewer.getDefaultViewer().getDescriptorCache();

        // Each statistic label, like the TTL label, is constructed with fCacheTTL as its second
        // argument.
        final EnableAwareJLabel cacheSize = new EnableAwareJLabel("" + cache.getSize(), fCacheTTL);
        final EnableAwareJLabel hits = new EnableAwareJLabel("" + cache.getHits(), fCacheTTL);
        final EnableAwareJLabel misses = new EnableAwareJLabel("" + cache.getMisses(), fCacheTTL);
        final EnableAwareJLabel notModifieds = new EnableAwareJLabel("" + cache.getNotModifieds(), fCacheTTL);

        p.add(new EnableAwareJLabel("Cache size:", fCacheTTL));
        p.add(cacheSize);
        p.add(new EnableAwareJLabel("Hits:", fCacheTTL));
        p.add(hits);
        p.add(new EnableAwareJLabel("Misses:", fCacheTTL));
        p.add(misses);
        p.add(new EnableAwareJLabel("304s:", fCacheTTL));
        p.add(notModifieds);

        final ProtobufSettingsPanel$CacheLocationsTableModel tableModel = new ProtobufSettingsPanel$CacheLocationsTableModel(cache);
        final JTable table = new JTableWithMargins(tableModel);
        table.setRowSorter(new TableRowSorter<>(tableModel));
        // Toggling once from unsorted sorts the URI column ascending when the panel opens.
        table.getRowSorter().toggleSortOrder(0);
        TableUtils.styleTable(table);

        p.add(new JScrollPane(table), "span, grow, pushx, height 200px");

        JButton clearCache = new JButton("Clear Cache");
        clearCache.addActionListener(new ProtobufSettingsPanel$CachingPanel$1(this, cache, cacheSize, hits, misses, notModifieds, tableModel));
        p.add(clearCache, "span, left, wmin button, gaptop r");

        add(p);
    }

    public boolean preSave() throws SettingsException {
        // A negative value raises a SettingsException naming the field, with a message asking for
        // a non-negative number.
        if(prefToInt("Heuristic Cache TTL", fCacheTTL.getText()) < 0)
            throw new SettingsException("Heuristic Cache TTL", "Please enter a non-negative number.");

        return super.preSave();
    }

    public boolean save() {
        ProtobufConfiguration protobufConfiguration = ctx.getConfiguration().getProtobufConfiguration();
        // Seconds become milliseconds, e.g. 90 becomes 90000. The long literal makes the product a
        // long, so large second counts do not overflow int arithmetic.
        protobufConfiguration.setHeuristicTTL(prefToIntSafe(fCacheTTL.getText()) * 1000L);
        protobufConfiguration.setCacheDescriptors(bCacheProtobufDescriptors.isSelected());
        return true;
    }
}
