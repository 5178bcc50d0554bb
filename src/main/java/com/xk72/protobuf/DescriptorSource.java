/*
 * Pairs a required FileDescriptorSet with where it came from, either a location string or a URI.
 * Each public constructor sets exactly one of the two and leaves the other null.
 */
package com.xk72.protobuf;

import com.google.protobuf.DescriptorProtos;

import java.net.URI;

public class DescriptorSource {

	public final DescriptorProtos.FileDescriptorSet descriptorSet;
	public final String location;
	public final URI uri;

	public DescriptorSource(DescriptorProtos.FileDescriptorSet descriptorSet, String location) {
		this(descriptorSet, location, null);
		// This check runs after the delegating call because this(...) must come first, so a null
		// descriptorSet is reported before a null location.
		if (location == null) {
			throw new NullPointerException();
		}
	}

	public DescriptorSource(DescriptorProtos.FileDescriptorSet descriptorSet, URI uri) {
		this(descriptorSet, null, uri);
		if (uri == null) {
			throw new NullPointerException();
		}
	}

	private DescriptorSource(DescriptorProtos.FileDescriptorSet descriptorSet, String location, URI uri) {
		if (descriptorSet == null) {
			throw new NullPointerException();
		}
		this.descriptorSet = descriptorSet;
		this.location = location;
		this.uri = uri;
	}

}
