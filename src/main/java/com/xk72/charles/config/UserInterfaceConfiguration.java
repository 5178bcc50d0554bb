package com.xk72.charles.config;

/**
 * How the windows look and behave; a section of the configuration and of a profile export.
 */
public class UserInterfaceConfiguration extends AbstractConfiguration {
    private static final long serialVersionUID = 1L;
}
