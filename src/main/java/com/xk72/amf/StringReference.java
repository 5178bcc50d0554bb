/*
 * An AMFReference typed "String Reference" that wraps another reference, which getValue returns.
 */
package com.xk72.amf;

public final class StringReference extends AMFReference implements ValueHolder {
  private final AMFReference reference;

  public StringReference(AMFReference reference) {
    super(reference);
    this.reference = reference;
  }

  @Override
  public final String getType() {
    return "String Reference";
  }

  @Override
  public final AMFValue getValue() {
    return this.reference;
  }
}
