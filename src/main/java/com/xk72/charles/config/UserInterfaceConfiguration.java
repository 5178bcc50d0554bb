package com.xk72.charles.config;

/**
 * How the windows look and behave: the font they show text in, by name and size.
 */
public class UserInterfaceConfiguration extends AbstractConfiguration {
    private static final long serialVersionUID = 1L;

    private String displayFont;
    private Integer displayFontSize = Integer.MAX_VALUE;

    /**
     * The name of the font, or null for the look and feel's own.
     */
    public String getDisplayFont() {
        return displayFont;
    }

    /**
     * The size of the font, or Integer.MAX_VALUE for the look and feel's own.
     */
    public Integer getDisplayFontSize() {
        return displayFontSize;
    }
}
