/*
 * Lookup table from each CipherChoice constant's ordinal to a fixed case number (CLIENT 1, DEFAULT
 * 2, ALL 3), so a switch over CipherChoice can branch on stable numbers.
 */
package com.xk72.proxy.ssl;

final class CipherChoiceSwitchMap {

    // Maps each CipherChoice constant to its switch case index
    static final int[] $SwitchMap$com$xk72$proxy$ssl$SSLSocketConfigurationGenerator$CipherChoice = new int[SSLSocketConfigurationGenerator.CipherChoice.values().length];

    static {
        // Each assignment is guarded on its own, so a constant absent at run time raises
        // NoSuchFieldError only for its slot, which then stays 0.
        try {
            $SwitchMap$com$xk72$proxy$ssl$SSLSocketConfigurationGenerator$CipherChoice[SSLSocketConfigurationGenerator.CipherChoice.CLIENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xk72$proxy$ssl$SSLSocketConfigurationGenerator$CipherChoice[SSLSocketConfigurationGenerator.CipherChoice.DEFAULT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$xk72$proxy$ssl$SSLSocketConfigurationGenerator$CipherChoice[SSLSocketConfigurationGenerator.CipherChoice.ALL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
