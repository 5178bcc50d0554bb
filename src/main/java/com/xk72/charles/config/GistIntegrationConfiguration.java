package com.xk72.charles.config;

/**
 * Where sessions are published as gists; a section of a profile export.
 */
public class GistIntegrationConfiguration extends AbstractConfiguration {
    private static final long serialVersionUID = 1L;
}
