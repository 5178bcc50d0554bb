/*
 * Serialises an AmfStream to a caller-supplied stream as a version short, the header count and
 * headers, then the body count and bodies. Each header or body payload goes through writeValue
 * inside a length-prefixed block, which points the shared out field at an in-memory buffer so the
 * size is known before the bytes are copied out. writeValue picks a one-byte type marker from the
 * value's class and recurses into arrays and object properties. Objects, typed objects and arrays
 * already written since the last clearReferences are replaced by marker 7 and a two-byte index.
 */
package com.xk72.amf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AmfWriter {

  private boolean lengthPrefixed = true;

  /**
   * Every write goes through this field; writeLengthPrefixed swaps it to a buffer and back, so
   * methods must not cache it.
   */
  protected AMFOutputStream out;

  /**
   * Complex values in order of first write; a value's position here is the index a later repeat
   * emits.
   */
  private List<AMFValue> references;

  public void writeMessage(AmfStream data, OutputStream out) throws IOException {
    this.out = new AMFOutputStream(out);

    this.out.writeShort(data.getAmfVersion());

    int headerCount = data.getHeaders().size();
    this.out.writeShort(headerCount);

    // All headers share one reference table, while each body below starts a fresh one, so indices
    // never point into another body.
    this.clearReferences();

    for (int i = 0; i < headerCount; i++) {
      AMFHeader header = (AMFHeader) data.getHeaders().get(i);
      writeString(header.getName());
      writeBoolean(header.isMustUnderstand());
      writeLengthPrefixed(header.getContent());
    }

    int messageCount = data.getBodies().size();
    this.out.writeShort(messageCount);

    for (int i = 0; i < messageCount; i++) {
      this.clearReferences();
      MessageBody message = (MessageBody) data.getBodies().get(i);
      writeString(message.getTarget());
      writeString(message.getResponse());
      writeLengthPrefixed(message.getData());
    }

    this.out.close();
  }

  protected void clearReferences() {
    this.references = new ArrayList<AMFValue>();
  }

  /*
   * Message bodies and headers are written inside "length prefixed" sections.
   * The value is written to a buffered byte-array first, then the length and
   * the buffered bytes are flushed to the final output.
   */
  private void writeLengthPrefixed(Object values) throws IOException {
    // Restoring out at the end is needed, or later headers and bodies would land in the discarded
    // buffer. Example: a null payload buffers one byte, so the int 1 and then that byte are
    // written.
    if (this.lengthPrefixed) {
      ByteArrayOutputStream lengthBuffer = new ByteArrayOutputStream();
      AMFOutputStream wrappedOutput = new AMFOutputStream(lengthBuffer);
      AMFOutputStream nativeOutput = this.out;
      this.out = wrappedOutput;
      writeValue(values);
      wrappedOutput.close();
      nativeOutput.writeInt(lengthBuffer.size());
      nativeOutput.write(lengthBuffer.toByteArray());
      this.out = nativeOutput;
    } else {
      // -1 stands for an unknown length, and the value follows directly.
      out.writeInt(-1);
      writeValue(values);
    }
  }

  /**
   * Checks run top to bottom and the first match wins, so a value matching several types takes the
   * earliest branch's marker; anything unmatched raises AMFException.
   */
  protected void writeValue(Object data) throws IOException {
    if (data == null) {
      this.out.writeByte(5);
      return;
    }

    if (data instanceof Number) {
      this.out.writeByte(0);
      // Every Number goes out as a double, so Integer 5 becomes 5.0.
      writeNumber((Number) data);
      return;
    }

    if (data instanceof Boolean) {
      this.out.writeByte(1);
      writeBoolean((Boolean) data);
      return;
    }

    if (data instanceof AMFReference) {
      this.out.writeByte(2);
      AMFReference ref = (AMFReference) data;
      // The reference's index is written as a plain string under the string marker.
      writeString(ref.getIndex());
      return;
    }

    if (data instanceof String) {
      this.out.writeByte(2);
      writeString((String) data);
      return;
    }

    if (data instanceof AMFTypedObject) {
      AMFTypedObject typedObject = (AMFTypedObject) data;
      if (writeReferenceIfSeen(typedObject)) return;
      out.writeByte(16);
      writeString(typedObject.getClassDefinition().getName());
      writeProperties(typedObject);
      return;
    }

    if (data instanceof AMFObject) {
      writeObject((AMFObject)data);
      return;
    }

    if (data instanceof AMFObjectReference) {
      writeObject((AMFObject) ((AMFObjectReference)data).getValue());
      return;
    }

    if (data instanceof AMFMixedArray) {
      AMFMixedArray array = (AMFMixedArray) data;
      if (writeReferenceIfSeen(array)) return;
      this.out.writeByte(8);
      // The count is written as 0, and the entries follow as key/value pairs ending like an
      // object.
      this.out.writeInt(0);
      writeProperties(array);
      return;
    }

    if (data instanceof AMFArray) {
      AMFArray array = (AMFArray) data;
      if (writeReferenceIfSeen(array)) return;
      this.out.writeByte(10);
      int size = array.size();
      this.out.writeInt(size);
      for (int i = 0; i < size; i++) {
        writeValue(array.get(i));
      }
      return;
    }

    if (data instanceof AMFNull) {
      this.out.writeByte(6);
      return;
    }

    if (data instanceof AMFDate) {
      this.out.writeByte(11);
      AMFDate dateData = (AMFDate) data;
      long time = dateData.getDate().getTime();
      // offset is stored in minutes with inverted sign
      int offset = dateData.getOffset() / (-60 * 1000);
      this.out.writeDouble(time);
      this.out.writeShort(offset);
      return;
    }

    if (data instanceof ActionScriptObjectValue) {
      this.out.writeByte(13);
      return;
    }

    if (data instanceof AMFByteArray) {
      this.out.writeByte(15);
      AMFByteArray bytes = (AMFByteArray)data;
      AMFOutputStream.writeBytes(bytes.getBytes(), this.out);
      return;
    }

    throw new AMFException("AMF contained unrecognised type: "
        + data.getClass().getName());
  }

  private boolean writeReferenceIfSeen(AMFValue m) throws IOException {
    int index;
    // indexOf matches by equals, so an equal but distinct value also becomes a reference. Example:
    // writing one array twice emits it in full at index 0, then marker 7 with short 0.
    if ((index = this.references.indexOf(m)) != -1) {
      writeReference(index);
      return true;
    }
    references.add(m);
    return false;
  }

  private void writeObject(AMFObject m) throws IOException {
    if (writeReferenceIfSeen(m)) return;
    out.writeByte(3);
    writeProperties((AMFMixedArray) m);
  }

  private void writeProperties(AMFMixedArray m) throws IOException {
    for (String key : m.getKeysInOrder()) {
      writeString(key);
      writeValue(m.get(key));
    }
    // empty key followed by the object end marker
    writeString("");
    out.writeByte(9);
  }

  protected final void writeNumber(Number number) throws IOException {
    out.writeDouble(number.doubleValue());
  }

  private void writeBoolean(boolean val) throws IOException {
    out.writeByte(val ? 1 : 0);
  }

  private void writeString(String string) throws IOException {
    // The prefix is the UTF-8 byte count, not the char count: "é" gives length 2.
    byte[] bytes = string.getBytes("UTF-8");
    out.writeShort(bytes.length);
    out.write(bytes);
  }

  private void writeReference(int index) throws IOException {
    out.write(7);
    out.writeShort(index);
  }
}
