/*
 * Flags that styleTableWithOptions checks to change how a table is styled.
 */
package com.xk72.charles.gui.utils;

public enum TableUtils$TableOptions {
    NoStripes,
    CustomFont,
    ContentTextSize,
    ReadOnly
}
