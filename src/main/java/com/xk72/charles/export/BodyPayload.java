/*
 * Pairs body bytes with a flag recording whether they are already decoded.
 */
package com.xk72.charles.export;

final class BodyPayload {
    byte[] data;
    boolean decoded;

    BodyPayload(byte[] data, boolean decoded) {
        this.data = data;
        this.decoded = decoded;
    }
}
