/*
 * Declares no members, so implementing it adds only this type.
 */
package com.xk72.charles.gui.frames;

public interface Marker {
}
