/*
 * Holds an ExtensionRegistry plus, for each extended message type, the field numbers of the
 * extensions added to it. It works in two modes. A context from the public constructor is mutable,
 * and addExtension both records the number and registers the field. toImmutable produces a frozen
 * context whose map lists each type's ExtensionInfos in ascending field-number order. Only the
 * frozen form answers getExtensions, and only the mutable form accepts additions.
 */
package com.xk72.protobuf;

import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.ExtensionRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public final class ProtobufContext {

	private final ExtensionRegistry registry;
	/**
	 * Set only in mutable mode and null once frozen. A TreeSet keeps each type's numbers ascending
	 * and drops duplicates.
	 */
	private final Map<Descriptors.Descriptor, SortedSet<Integer>> pendingExtensions;
	/**
	 * Set only in frozen mode and null while mutable. Its non-null state is what marks a context
	 * as frozen.
	 */
	private final Map<Descriptors.Descriptor, List<ExtensionRegistry.ExtensionInfo>> immutableExtensions;

	public ProtobufContext() {
		this.registry = ExtensionRegistry.newInstance();
		this.pendingExtensions = new HashMap<Descriptors.Descriptor, SortedSet<Integer>>();
		this.immutableExtensions = null;
	}

	private ProtobufContext(ExtensionRegistry registry, Map<Descriptors.Descriptor, List<ExtensionRegistry.ExtensionInfo>> immutableExtensions) {
		this.registry = registry;
		this.pendingExtensions = null;
		this.immutableExtensions = immutableExtensions;
	}

	/** Builds an immutable copy, resolving the recorded extension numbers to their infos in number order. */
	public final ProtobufContext toImmutable() {
		// A mutable context is converted. A frozen one is copied and shares its already
		// unmodifiable registry and map.
		if (this.immutableExtensions == null) {
			ExtensionRegistry unmodifiable = this.registry.getUnmodifiable();
			Map<Descriptors.Descriptor, List<ExtensionRegistry.ExtensionInfo>> tree = new HashMap<Descriptors.Descriptor, List<ExtensionRegistry.ExtensionInfo>>();
			for (Map.Entry<Descriptors.Descriptor, SortedSet<Integer>> entry : this.pendingExtensions.entrySet()) {
				List<ExtensionRegistry.ExtensionInfo> list = new ArrayList<ExtensionRegistry.ExtensionInfo>(entry.getValue().size());
				for (Integer extensionInfo : entry.getValue()) {
					// Numbers are resolved against the unmodifiable registry. For example, {100,
					// 101} recorded for a type give a two-element list in that order.
					list.add(unmodifiable.findImmutableExtensionByNumber(entry.getKey(), extensionInfo));
				}
				tree.put(entry.getKey(), Collections.unmodifiableList(list));
			}
			return new ProtobufContext(unmodifiable, Collections.unmodifiableMap(tree));
		} else {
			return new ProtobufContext(this.registry, this.immutableExtensions);
		}
	}

	public final ExtensionRegistry getRegistry() {
		return this.registry;
	}

	public final void addExtension(Descriptors.FieldDescriptor fieldDescriptor) {
		// Tracking runs first, so on a frozen context the IllegalStateException is thrown before
		// the registry is touched.
		trackExtension(fieldDescriptor);
		this.registry.add(fieldDescriptor);
	}

	public final void addExtension(Descriptors.FieldDescriptor fieldDescriptor, DynamicMessage defaultInstance) {
		trackExtension(fieldDescriptor);
		this.registry.add(fieldDescriptor, defaultInstance);
	}

	private void trackExtension(Descriptors.FieldDescriptor fieldDescriptor) {

		if (this.pendingExtensions == null) {
			throw new IllegalStateException("Cannot add field to immutable registry");
		}

		SortedSet<Integer> descriptors = this.pendingExtensions.get(fieldDescriptor.getContainingType());
		if (descriptors == null) {
			descriptors = new TreeSet<Integer>();
			this.pendingExtensions.put(fieldDescriptor.getContainingType(), descriptors);
		}

		// Adding an extension with an already recorded number leaves the set unchanged.
		descriptors.add(fieldDescriptor.getNumber());

	}

	public final List<ExtensionRegistry.ExtensionInfo> getExtensions(Descriptors.Descriptor key) {

		if (this.immutableExtensions == null) {
			throw new IllegalStateException("Cannot retrieve extensions from non-immutable registry");
		}

		List<ExtensionRegistry.ExtensionInfo> extensionInfos = this.immutableExtensions.get(key);
		// A type with no recorded extensions gets an empty list, not null.
		return extensionInfos == null ? Collections.<ExtensionRegistry.ExtensionInfo>emptyList() : extensionInfos;

	}

}
