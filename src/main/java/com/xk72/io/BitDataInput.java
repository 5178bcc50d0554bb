/*
 * Adds no members to DataInput; BitInputStream in this package implements it.
 */
package com.xk72.io;

import java.io.DataInput;

public interface BitDataInput extends DataInput {

}
