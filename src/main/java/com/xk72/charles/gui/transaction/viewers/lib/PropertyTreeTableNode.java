package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;

/**
 * A tree-table node backed by a JavaBean property, shown with that property's name and value.
 * writeValue writes through the bean and then refreshes the node's own value with what the bean
 * now holds.
 */
public class PropertyTreeTableNode extends DefaultTreeTableNode {

    private final BeanProperty propertyHelper;

    public PropertyTreeTableNode(final BeanProperty propertyHelper) {
        super(propertyHelper.getName(), propertyHelper.getValue());
        this.propertyHelper = propertyHelper;
    }

    public PropertyTreeTableNode(final String name, final Object bean, final String propertyName) {
        this(new BeanProperty(name, bean, propertyName));
    }

    public void writeValue(final Object value) {
        propertyHelper.setValue(value);
        // The value is taken again from the helper, which re-read the bean, not from the argument.
        setValue(propertyHelper.getValue());
    }
}
