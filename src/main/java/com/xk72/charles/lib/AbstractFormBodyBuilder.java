/*
 * Collects name and value pairs in the order they are added, duplicates included. Each subclass's
 * build turns them into body bytes, reading them back through getParameters.
 */
package com.xk72.charles.lib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects form fields and builds the body that sends them.
 */
public abstract class AbstractFormBodyBuilder {
    private final List<NameValue> parameters = new ArrayList<>();

    public void addParameter(String name, Object value) {
        parameters.add(new NameValue(name, value));
    }

    public List<NameValue> getParameters() {
        // Returns the list itself, not a copy, so changes made through it reach the next build.
        return parameters;
    }

    public abstract byte[] build() throws IOException;

    /**
     * A form field.
     */
    public static final class NameValue {
        private final String name;
        private final Object value;

        NameValue(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }
    }
}
