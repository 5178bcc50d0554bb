package com.xk72.amf.decoder;

import com.xk72.amf.AMFDecoder;
import com.xk72.amf.AMFInputStream;
import com.xk72.amf.AMFMixedArray;
import com.xk72.amf.AMFReference;
import com.xk72.amf.rpc.AMFRPC;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

public final class AmfRpcDecoder extends AMFDecoder {

  public final AMFRPC decodeMessage(byte message[]) throws IOException {

    // We wrap the message in an input stream.
    ByteArrayInputStream bufferedStream = new ByteArrayInputStream(message);

    this.input = new AMFInputStream(bufferedStream);

    // Headers are read first, so the function name is the first value after them.
    this.readHeaders();

    // We get the function name.
    AMFReference functionNameReference = (AMFReference)readValue();
    
    // The rest is read as a property list.
    AMFMixedArray parameters = (AMFMixedArray)readValue();
    // The function name is taken from the reference's index string, matching how the writer puts a
    // reference's index out as a string.
    return new AMFRPC(functionNameReference.getIndex(), parameters);
  }

  @Override
  protected final AMFMixedArray readProperties(AMFMixedArray props) throws IOException {

    try {
      // A list cut short by end of stream keeps what was read, so truncated parameters still
      // decode, and a missing end marker causes no failure.
      return super.readProperties(props);
    }
    catch (EOFException exception) {
      // If the property list is cut off early on the stream, return the
      // properties we managed to get.
      return props;
    }
  }
}
