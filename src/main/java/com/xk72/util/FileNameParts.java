package com.xk72.util;

/**
 * The parts of a file name: the extension after the last dot, and the name before it.
 */
public final class FileNameParts {

    private FileNameParts() {
    }

    /**
     * The extension without its dot, or an empty string when the name has none.
     */
    public static String getExtension(final String name) {
        final int dot = dotIndex(name);
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The extension with its dot, or an empty string when the name has none.
     */
    public static String extension(final String name) {
        final int dot = dotIndex(name);
        return dot < 0 ? "" : name.substring(dot);
    }

    public static String stripExtension(final String name) {
        final int dot = dotIndex(name);
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * Drops the placeholders of a template, such as {@code {title}}, that were not filled.
     */
    public static String finishTemplate(final String template) {
        return template.replaceAll("\\{[A-Za-z]+\\}", "");
    }

    private static int dotIndex(final String name) {
        final int dot = name.lastIndexOf('.');
        return dot > 0 && dot > name.lastIndexOf('/') ? dot : -1;
    }

}
