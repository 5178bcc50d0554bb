/*
 * Deserializes objects while tolerating serialVersionUID mismatches. Each class descriptor read
 * from the stream is compared with the local class. On a mismatch, the stream descriptor's UID is
 * replaced with the local one, so data written by a different class definition can still be read.
 * Failures are logged and the descriptor is returned unchanged.
 */
package com.xk72.charles.export;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SerializedSessionInputStream extends ObjectInputStream {

	private static final Logger log = LoggerFactory.getLogger("com.xk72.charles.export.SerializedSessionImporter");

	public SerializedSessionInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected final ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
		ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();

		Class<?> localClass; // the class in the local JVM that this descriptor
		// represents.
		try {
			// If the class cannot be loaded here, the descriptor is returned unchanged, and
			// resolveClass deals with the missing class.
			localClass = Class.forName(resultClassDescriptor.getName());
		} catch (ClassNotFoundException e) {
			log.error("No local class for " + resultClassDescriptor.getName() + ": " + e);
			return resultClassDescriptor;
		}

		ObjectStreamClass localClassDescriptor = ObjectStreamClass.lookup(localClass);
		if (localClassDescriptor != null) { // only if class implements
			// serializable
			final long localSUID = localClassDescriptor.getSerialVersionUID();
			final long suid = resultClassDescriptor.getSerialVersionUID();
			if (suid != localSUID) {
				try {
					// overwrite the stream's serialVersionUID with the local one via reflection
					Field f = resultClassDescriptor.getClass().getDeclaredField("suid");
					f.setAccessible(true);
					f.set(resultClassDescriptor, localSUID);
				} catch (NoSuchFieldException e) {
					log.error("Failed to doctor resultClassDescriptor: " + e);
				} catch (SecurityException e) {
					log.error("Failed to doctor resultClassDescriptor: " + e);
				} catch (IllegalArgumentException e) {
					log.error("Failed to doctor resultClassDescriptor: " + e);
				} catch (IllegalAccessException e) {
					log.error("Failed to doctor resultClassDescriptor: " + e);
				}
			}
		}

		return resultClassDescriptor;
	}
}
