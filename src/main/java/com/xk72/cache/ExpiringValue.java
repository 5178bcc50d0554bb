/*
 * Pairs a value with an absolute expiry time in milliseconds.
 */
package com.xk72.cache;

public final class ExpiringValue<V>
{
    private V value;
    private long expiresAt;

    public ExpiringValue(V value, long ttlInMillis) {
        this.value = value;
        // a ttl of -1 means the value never expires
        if (ttlInMillis == -1) {
            expiresAt = Long.MAX_VALUE;
        }
        else {
            // A ttl of 5000 set at time T gives expiresAt = T + 5000; getValue returns the value
            // only while the current time is below T + 5000.
            expiresAt = System.currentTimeMillis() + ttlInMillis;
        }
    }

    public final V getValue() {
        if (expiresAt > System.currentTimeMillis()) {
            return value;
        }
        return null;
    }
    
}
