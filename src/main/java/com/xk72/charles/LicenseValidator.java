package com.xk72.charles;

/**
 * Checks a registration name and key. No key is accepted here, so the program always runs
 * unregistered.
 */
public final class LicenseValidator {

    private LicenseValidator() {
    }

    /**
     * @return why the key was refused, or null when it is accepted
     */
    public static String validate(String name, String key) {
        return "The registration key is not valid for " + name;
    }

    public static boolean isRegistered() {
        return false;
    }

    public static boolean isLicensed() {
        return false;
    }

    /**
     * The name the program is registered to, or null.
     */
    public static String getRegisteredName() {
        return null;
    }

    public static void clearRegistration() {
    }
}
