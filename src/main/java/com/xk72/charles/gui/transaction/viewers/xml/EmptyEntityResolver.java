/*
 * Resolves every external entity to an empty input source, so a parser using it reads no external
 * entity content.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public final class EmptyEntityResolver implements EntityResolver {

	@Override
	public final InputSource resolveEntity(String public_, String system) {
		StringReader reader = new StringReader("");
		InputSource inputSource = new InputSource(reader);
		return inputSource;
	}

}
