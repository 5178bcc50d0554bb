/*
 * Decodes messages of one descriptor into DynamicMessage instances. Input can be JSON, a single
 * binary message, or a stream of length-delimited binary messages, and binary parsing uses the
 * shared context's ExtensionRegistry. Every result passes through wrap, which a subclass can
 * override to decorate messages. isUnknown likewise lets a subclass mark itself as a fallback
 * codec.
 */
package com.xk72.protobuf;

import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class MessageCodec {

	private final Descriptors.Descriptor descriptor;
	private final ProtobufContext registry;

	public MessageCodec(Descriptors.Descriptor descriptor, ProtobufContext registry) {
		this.descriptor = descriptor;
		this.registry = registry;
	}

	public boolean isUnknown() {
		return false;
	}

	public final ProtobufContext getRegistry() {
		return this.registry;
	}

	public final Descriptors.Descriptor getDescriptor() {
		return this.descriptor;
	}

	public final Message parseJson(JsonFormat.TypeRegistry typeRegistry, Reader input) throws IOException {
		DynamicMessage.Builder builder = DynamicMessage.newBuilder(this.descriptor);
		JsonFormat.parser().usingTypeRegistry(typeRegistry).merge(input, builder);
		// buildPartial accepts JSON that leaves required fields unset, where build would throw.
		return this.wrap(builder.buildPartial());
	}

	public final Message parseBinary(InputStream input) throws IOException {
		return this.wrap(DynamicMessage.parseFrom(this.descriptor, input, this.registry.getRegistry()));
	}

	public final List<Message> parseAll(InputStream input, boolean numbered) throws IOException {
		List<Message> ret = new ArrayList<Message>();
		if (numbered) {
			// length-delimited messages, read until the stream is exhausted
			DynamicMessage.Builder messageBuilder;
			// A fresh builder is made for each message. mergeDelimitedFrom returns false at end of
			// stream, so an empty stream gives an empty list. Unlike the JSON path, build() throws
			// when a required field is missing.
			while ((messageBuilder = DynamicMessage.newBuilder(this.descriptor)).mergeDelimitedFrom(input, this.registry.getRegistry())) {
				ret.add(this.wrap(messageBuilder.build()));
			}
		} else {
			// Without length prefixes, the rest of the stream is read as one message, so the list
			// holds exactly one element.
			ret.add(this.parseBinary(input));
		}
		return ret;
	}

	protected Message wrap(Message message) {
		return message;
	}

}
