package com.xk72.charles.config;

import java.io.Serializable;

/**
 * A part of the configuration that is saved with it.
 */
public interface Configuration extends Serializable {
}
