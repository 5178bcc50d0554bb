/*
 * Adapts a DescriptorLoader to DescriptorSetLoader. Each URI is forwarded to the loader's fetcher
 * with the reload flag and timeout fixed at construction.
 */
package com.xk72.protobuf;

import com.google.protobuf.DescriptorProtos;

import java.net.URI;

final class SourceLoaderBinding implements DescriptorSetLoader {

	private DescriptorLoader loader;
	private boolean reload;
	private long timeoutMillis;

	SourceLoaderBinding(DescriptorLoader loader, boolean reload, long timeoutMillis) {
		this.loader = loader;
		this.reload = reload;
		this.timeoutMillis = timeoutMillis;
	}

	@Override
	public final DescriptorProtos.FileDescriptorSet load(URI uri) {
		return this.loader.fetcher.fetch(uri, this.reload, this.timeoutMillis);
	}

}
