/*
 * Turns a type URL and serialized bytes into a ParsedMessage. resolveType splits the URL into a
 * domain and a message type name, picks a descriptor set for the domain and looks the name up.
 * parse then decodes the bytes with the codec it found.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.ByteString;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProtobufConfiguration;
import com.xk72.protobuf.DescriptorSet;
import com.xk72.protobuf.MessageCodec;
import com.xk72.protobuf.NoSuchMessageTypeException;

import java.io.IOException;
import java.io.InputStream;

public final class TypeUrlResolver {
  private final DescriptorSet registry;

  public TypeUrlResolver(final DescriptorSet registry) {
    this.registry = registry;
  }

  public final ParsedMessage parse(final String typeUrl, final ByteString data) {
    final MessageCodec messageCodec = resolveType(typeUrl);
    ParsedMessage parseResult;
    try (final InputStream serviceDataIn = data.newInput()) {
      // The stream is closed by try-with-resources, and an IOException from reading or closing it
      // is rethrown unchecked.
      parseResult = new ParsedMessage(messageCodec.getDescriptor(), messageCodec.parse(serviceDataIn));
    } catch (IOException xo) {
      throw new RuntimeException(xo);
    }
    return parseResult;
  }

  private MessageCodec resolveType(final String typeUrl) {
    MessageCodec messageCodec;

    // The last slash splits the URL, so type.googleapis.com/foo.Bar gives domain
    // type.googleapis.com and name foo.Bar, and a/b/foo.Bar gives domain a/b.
    final int slashIndex = typeUrl.lastIndexOf('/');
    String domain;
    String messageTypeName;
    if (slashIndex < 0) {
      domain = null;
      messageTypeName = typeUrl;
    } else {
      domain = typeUrl.substring(0, slashIndex);
      messageTypeName = typeUrl.substring(slashIndex + 1);
    }

    try {
      DescriptorSet currentRegistry;

      // The type.googleapis.com domain uses the registry passed to the constructor. Any other
      // domain is resolved through removeAuxComponents with the configuration's caching flag and
      // heuristic TTL.
      if (domain.equals("type.googleapis.com"))
        currentRegistry = registry;
      else {
        final ProtobufConfiguration protobufConfiguration = CharlesContext.getInstance().getConfiguration().getProtobufConfiguration();
        currentRegistry = AbstractProtocolBuffersViewer.removeAuxComponents().resolveDescriptorSet(registry, protobufConfiguration.isCacheDescriptors(), protobufConfiguration.getHeuristicTTL(), domain);
      }

      messageCodec = currentRegistry.findType(messageTypeName);
    } catch (Exception xo) {
      // Fall back to looking the type up by its name only
      try {
        // Any failure above, including a name the chosen set lacks, leads here to the default
        // descriptor set. If that set lacks the name too, findType(null) is tried. Only when both
        // lookups fail does a RuntimeException escape.
        messageCodec = AbstractProtocolBuffersViewer.removeAuxComponents().getDefaultDescriptorSet().findType(messageTypeName);
      } catch (NoSuchMessageTypeException noSuchMessageType) {
        // Fall back to the default type
        try {
          messageCodec = AbstractProtocolBuffersViewer.removeAuxComponents().getDefaultDescriptorSet().findType(null);
        } catch (NoSuchMessageTypeException noSuchMessageTypeAgain) {
          throw new RuntimeException(noSuchMessageType);
        }
      }

    }
    return messageCodec;
  }

}
