/*
 * Tests a key store alias; Pkcs12Reader reads only accepted aliases.
 */
package com.xk72.charles.ssl;

public interface AliasFilter {
    boolean accept(String alias);
}
