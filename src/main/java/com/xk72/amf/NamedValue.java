/*
 * A Header whose name is the single stored string and which always reports mustUnderstand as true;
 * setName replaces that string, and equality and hashing depend only on it, so two instances with
 * the same name, or both with null, are equal.
 */
package com.xk72.amf;

public class NamedValue implements Header {

  private String value;

  public NamedValue(String value) {
    this.value = value;
  }

  @Override
  public final String getName() {
    return value;
  }

  @Override
  public final void setName(String name) {
    this.value = name;
  }

  @Override
  public boolean isMustUnderstand() {
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((value == null) ? 0 : value.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    NamedValue other = (NamedValue) obj;
    if (value == null) {
      if (other.value != null) return false;
    } else if (!value.equals(other.value)) return false;
    return true;
  }
}
