/*
 * Wraps an already-built Swing component as the viewer for one transaction position, with optional
 * extra components kept beside it. The public constructor passes no secondary or header component,
 * so the stored header is the table's JTableHeader when the component is a JTable and null
 * otherwise. setDetailComponent returns this so it can be chained straight after construction.
 */
package com.xk72.charles.gui.transaction.editors2;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.model.Transaction;

import javax.swing.JComponent;
import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ComponentViewer extends BaseViewer {
    private final @NonNull JComponent component;
    private final @Nullable JComponent secondaryComponent;
    private final @Nullable JComponent headerComponent;
    private @Nullable JComponent extraComponent;
    private @Nullable JComponent detailComponent;

    public ComponentViewer(@NonNull Transaction t, int index, @NonNull JComponent component) {
        this(t, index, component, null, null);
    }

    private ComponentViewer(@NonNull Transaction t, int index, @NonNull JComponent component, @Nullable JComponent secondaryComponent, @Nullable JComponent headerComponent) {
        super(t, index);
        this.component = component;
        this.secondaryComponent = secondaryComponent;
        // An explicit header takes precedence. Otherwise a JTable contributes its own header,
        // which Swing normally places only when the table sits in a scroll pane, so exposing it
        // lets the surrounding layout place it.
        this.headerComponent = headerComponent != null ? headerComponent : (component instanceof JTable ? ((JTable) component).getTableHeader() : null);
    }

    @Override
    public final @NonNull JComponent getComponent() {
        return component;
    }

    @Override
    public final @Nullable JComponent getHeaderComponent() {
        return secondaryComponent;
    }

    @Override
    public final @Nullable JComponent getFooterComponent() {
        return headerComponent;
    }

    @Override
    public final @Nullable JComponent getToolbarComponent() {
        return extraComponent;
    }

    @Override
    public final @Nullable JComponent getStatusComponent() {
        return detailComponent;
    }

    /**
     * Does nothing, so find hits are not highlighted inside a generic component.
     */
    @Override
    public void selectHit(@NonNull ModelNodeHit nodeHit) {
    }

    /**
     * Sets the component that getStatusComponent returns. It may be replaced or set to null at any
     * time, and it returns this for chaining.
     */
    public final ComponentViewer setDetailComponent(JComponent detailComponent) {
        this.detailComponent = detailComponent;
        return this;
    }
}
