/*
 * Builds a lookup table from CategoryConfiguration.ConditionType ordinals to the case numbers 1 to
 * 5, so a switch can branch on a small int. Any constant not listed keeps the default 0.
 */
package com.xk72.charles.config;

final class ConditionTypeSwitchMap {
    static final int[] conditionTypeOrdinals = new int[CategoryConfiguration.ConditionType.values().length];

    static
    {
        // Each assignment has its own catch, so a constant missing at run time skips only its own
        // entry and the rest of the table still gets built.
        try {
            conditionTypeOrdinals[CategoryConfiguration.ConditionType.REQUEST_METHOD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}

        try {
            conditionTypeOrdinals[CategoryConfiguration.ConditionType.RESPONSE_CODE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}

        try {
            conditionTypeOrdinals[CategoryConfiguration.ConditionType.REQUEST_HEADER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}

        try {
            conditionTypeOrdinals[CategoryConfiguration.ConditionType.RESPONSE_HEADER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}

        try {
            conditionTypeOrdinals[CategoryConfiguration.ConditionType.TAG.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
