/*
 * Reads a serialized FileDescriptorSet from a stream and returns the decoded set as a plain Object
 * through StreamParser.
 */
package com.xk72.protobuf;

import com.google.protobuf.DescriptorProtos;
import com.xk72.util.StreamParser;

import java.io.IOException;
import java.io.InputStream;

final class DescriptorSetParser implements StreamParser {

	@Override
	public final Object parse(InputStream inputStream) throws IOException {
		return DescriptorProtos.FileDescriptorSet.parseFrom(inputStream);
	}

}
