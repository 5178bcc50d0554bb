/*
 * Holds one message header: its name, whether a receiver must understand it, and its content
 * value, which the writer emits as a length-prefixed block; toString prints all three on separate
 * lines.
 */
package com.xk72.amf;

public final class AMFHeader {

  private String name;

  private boolean mustUnderstand;

  private Object content;

  public AMFHeader(String name, boolean mustUnderstand, Object content) {
    this.name = name;
    this.mustUnderstand = mustUnderstand;
    this.content = content;
  }

  public final Object getContent() {
    return content;
  }

  public final String getName() {
    return name;
  }

  public final boolean isMustUnderstand() {
    return mustUnderstand;
  }

  @Override
  public final String toString() {
    return "NAME: " + this.name + "\nMUST UNDERSTAND: " + this.mustUnderstand
        + "\nCONTENT:\n" + this.content;
  }
}
