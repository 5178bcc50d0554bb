/*
 * Base for validator output parsers: parse reads one tool's output and fills the error and warning
 * lists. Those lists start empty for each instance, and the getters return them live.
 */
package com.xk72.charles.validator;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

abstract class ValidatorResults {
    protected List<ValidatorMessage> errors;
    protected List<ValidatorMessage> warnings;

    {
        this.errors = new ArrayList<ValidatorMessage>();
        this.warnings = new ArrayList<ValidatorMessage>();
    }

    public abstract void parse(URL url, String string)
            throws ValidatorException, IOException;

    public List<ValidatorMessage> getErrors() {
        return this.errors;
    }

    public List<ValidatorMessage> getWarnings() {
        return this.warnings;
    }
}
