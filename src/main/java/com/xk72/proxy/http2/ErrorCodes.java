/*
 * Turns an HTTP/2 error code into a readable name with its hex value, for messages and logs.
 */
package com.xk72.proxy.http2;

final class ErrorCodes {
    static String describe(int i) {
        return switch (i) {
            case 0 -> "NO_ERROR (0x0)";
            case 1 -> "PROTOCOL_ERROR (0x1)";
            case 2 -> "INTERNAL_ERROR (0x2)";
            case 3 -> "FLOW_CONTROL_ERROR (0x3)";
            case 4 -> "SETTINGS_TIMEOUT (0x4)";
            case 5 -> "STREAM_CLOSED (0x5)";
            case 6 -> "FRAME_SIZE_ERROR (0x6)";
            case 7 -> "REFUSED_STREAM (0x7)";
            case 8 -> "CANCEL (0x8)";
            case 9 -> "COMPRESSION_ERROR (0x9)";
            case 10 -> "CONNECT_ERROR (0xa)";
            case 11 -> "ENHANCE_YOUR_CALM (0xb)";
            case 12 -> "INADEQUATE_SECURITY (0xc)";
            case 13 -> "HTTP_1_1_REQUIRED (0xd)";
            // Codes outside 0..13 keep only the hex form: describe(255) gives "0xff", and
            // describe(-1) gives "0xffffffff" because toHexString treats the int as unsigned.
            default -> "0x" + Integer.toHexString(i);
        };
    }
}
