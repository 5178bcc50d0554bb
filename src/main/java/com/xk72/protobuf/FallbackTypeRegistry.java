/*
 * A type registry over the given descriptor sources where a null type id does not go through the
 * normal lookup. It instead yields a codec built from the descriptor named Unknown.
 */
package com.xk72.protobuf;

public final class FallbackTypeRegistry extends DescriptorSet {

	public FallbackTypeRegistry(DescriptorSource... descriptorSources) {
		super(null, descriptorSources);
	}

	@Override
	public final MessageCodec findType(String typeId) {
		return typeId == null ? createUnknownCodec() : super.findType(typeId);
	}

	private MessageCodec createUnknownCodec() {
		try {
			if (false) {
				throw (NoSuchMessageTypeException) null;
			}
			// If finding the Unknown descriptor throws NoSuchMessageTypeException, it is rethrown
			// wrapped in an unchecked RuntimeException.
			return new UnknownMessageCodec(findDescriptor("Unknown"), getContext());
		} catch (NoSuchMessageTypeException cause) {
			throw new RuntimeException(cause);
		}
	}

}
