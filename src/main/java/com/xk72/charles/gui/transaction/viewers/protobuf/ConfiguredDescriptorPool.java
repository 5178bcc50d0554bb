/*
 * Keeps a protobuf descriptor registry in step with the stored protobuf configuration. On
 * construction it listens for changes to that configuration and tries to load each configured
 * descriptor file. Later additions and removals go through the registry and are mirrored into the
 * configuration's descriptor list. A map from each loaded descriptor to its configuration entry
 * joins the two sides.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProtobufConfiguration;
import com.xk72.protobuf.LoadedDescriptor;
import com.xk72.protobuf.ProtobufRegistry;
import com.xk72.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

final class ConfiguredDescriptorPool extends ProtobufRegistry {
  /**
   * Lets removeDescriptor find the exact configuration entry that holds a descriptor's bytes.
   */
  private final Map<LoadedDescriptor, ProtobufConfiguration.DescriptorFile> descriptorFiles = new HashMap<LoadedDescriptor, ProtobufConfiguration.DescriptorFile>();

  ConfiguredDescriptorPool() {
    CharlesContext.getInstance().getConfiguration().addPropertyChangeListener("protobufConfiguration", new ViewerChangeRelay(this));
    reloadDescriptors();
  }

  final void reloadDescriptors() {
    final ProtobufConfiguration protobufConfiguration = CharlesContext.getInstance().getConfiguration().getProtobufConfiguration();
    if (protobufConfiguration.getDescriptors() != null) {
      for (final ProtobufConfiguration.DescriptorFile descriptorFile : protobufConfiguration.getDescriptors()) {
        try {
          // Calls the superclass directly, so the override does not append this file again to the
          // list being looped over.
          final LoadedDescriptor descriptor = super.addDescriptor(descriptorFile.getName(), new ByteArrayInputStream(descriptorFile.getDesc()));
          descriptorFiles.put(descriptor, descriptorFile);
        } catch (Exception xo) {
          // Descriptors that fail to load are skipped.
        }
      }
    }
  }

  @Override
  public final void clear() {
    // Only the map and the registry are emptied; the configuration's list is left as it is.
    descriptorFiles.clear();
    super.clear();
  }

  @Override
  public final synchronized LoadedDescriptor addDescriptor(final String fileName, final InputStream descriptorStream) {
    // A stream can be read once, but its bytes are needed both for parsing and for the
    // configuration entry, so they are buffered first.
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    StreamUtils.copy(descriptorStream, baos);
    final byte[] descriptorBytes = baos.toByteArray();

    // Parsing comes first, so if it throws, neither the map nor the configuration changes.
    final LoadedDescriptor descriptor = super.addDescriptor(fileName, new ByteArrayInputStream(descriptorBytes));

    final ProtobufConfiguration protobufConfiguration = CharlesContext.getInstance().getConfiguration().getProtobufConfiguration();
    final ProtobufConfiguration.DescriptorFile descriptorFile = new ProtobufConfiguration.DescriptorFile(fileName, descriptorBytes);
    descriptorFiles.put(descriptor, descriptorFile);
    protobufConfiguration.getDescriptors().add(descriptorFile);

    return descriptor;
  }

  @Override
  public final synchronized void removeDescriptor(final LoadedDescriptor descriptor) {
    super.removeDescriptor(descriptor);

    final ProtobufConfiguration.DescriptorFile descriptorFile = descriptorFiles.remove(descriptor);

    // A descriptor missing from the map gives null here and leads to the exception, after the
    // registry has already dropped it.
    if (!CharlesContext.getInstance().getConfiguration().getProtobufConfiguration().getDescriptors().remove(descriptorFile)) {
      throw new IllegalStateException("Could not find descriptor in configuration to remove");
    }
  }
}
