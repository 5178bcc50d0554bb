package com.xk72.io;

import java.io.PrintWriter;

/**
 * CSV writer that uses a comma as the field separator. The typed methods return CsvWriter so that
 * calls can be chained without casts.
 */
public final class CsvWriter extends CsvWriterBase {

	public CsvWriter(PrintWriter out) {
        super(out, ",");
    }

	public final CsvWriter append(Object obj) {
		return (CsvWriter)super.writeValue(obj);
	}    
	
	public final CsvWriter appendNull() {
		return (CsvWriter)super.writeNull();
	}

	public final CsvWriter terminateRecord() {
		return (CsvWriter)super.endRecord();
	}

	/**
	 * This delegates to the base writeValue through append. Routing null through writeNull still
	 * reaches the base code exactly once.
	 */
	@Override
	public CsvWriterBase writeValue(Object value) {
		return this.append(value);
	}
}
