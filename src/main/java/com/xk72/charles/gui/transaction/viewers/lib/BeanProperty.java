/*
 * A PropertyNode whose value is a named JavaBean property, read through a getter found by
 * introspection. Setting a value calls the property's setter and then reads the property again, so
 * the node holds what the getter returns rather than what was passed in. The value type comes from
 * the property descriptor, so it cannot be replaced.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BeanProperty extends PropertyNode implements PropertyAccessor {

    private final Object bean;
    private final String propertyName;

    public BeanProperty(final String name, final Object bean, final String propertyName) {
        // The property is read once here, so the node holds a snapshot until setValue is called.
        super(name, readProperty(bean, propertyName));
        this.bean = bean;
        this.propertyName = propertyName;
    }

    /**
     * A fresh PropertyDescriptor is built on each call, which needs both a getter and a setter
     * following JavaBeans naming. Every reflective failure is wrapped in an unchecked exception.
     */
    private static Object readProperty(final Object bean, final String propertyName) {
        final PropertyDescriptor pd;
        try {
            pd = new PropertyDescriptor(propertyName, bean.getClass());
            final Method readMethod = pd.getReadMethod();
            return readMethod.invoke(bean, (Object[]) null);
        } catch (final IntrospectionException e) {
            throw new RuntimeException("Failed to instrospect property", e);
        } catch (final IllegalArgumentException e) {
            throw new RuntimeException("Failed to instrospect property", e);
        } catch (final IllegalAccessException e) {
            throw new RuntimeException("Failed to instrospect property", e);
        } catch (final InvocationTargetException e) {
            throw new RuntimeException("Failed to instrospect property", e);
        }
    }

    @Override
    public final void setValue(final Object value) {
        try {
            final PropertyDescriptor pd = new PropertyDescriptor(propertyName, bean.getClass());
            final Method writeMethod = pd.getWriteMethod();
            writeMethod.invoke(bean, value);
        } catch (final IntrospectionException e) {
            throw new RuntimeException(e);
        } catch (final IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (final IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (final InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        // The value is read back after the write so the node mirrors any change the setter makes,
        // such as trimming or clamping.
        setValue2(readProperty(bean, propertyName));
    }

    @Override
    public final Class<?> getValueType() {
        try {
            final PropertyDescriptor pd = new PropertyDescriptor(propertyName, bean.getClass());
            return pd.getPropertyType();
        } catch (final IntrospectionException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final boolean isEditable() {
        return false;
    }

    @Override
    public final void setValueType(final Class<?> valueType) {
        // The type is fixed by the bean property's declared type.
        throw new UnsupportedOperationException();
    }
}
