/*
 * Writes separated records to a PrintWriter field by field, with null giving an empty field. A
 * field is wrapped in quotes, with inner quotes doubled, when it holds the quote, the separator or
 * a line break. endRecord writes the terminator and starts the next record without a leading
 * separator.
 */
package com.xk72.io;

import java.io.PrintWriter;

public class CsvWriterBase  {

	private String separator; // the field separator
	private String quote = "\"";
	private String escapedQuote = "\"\"";
	private String newLineString = "\r\n";
	private final PrintWriter out;
	private boolean needsSeparator;

	public CsvWriterBase(PrintWriter out, String separator) {
		this.out = out;
		this.separator = separator;
		needsSeparator = false;
	}

	public CsvWriterBase writeValue(Object value) {
		if (needsSeparator) {
				out.print(separator);
		} else {
			needsSeparator = true;
		}

		if (value != null) {

			String valueStr = value.toString();
			// normalise all line endings to newLineString
			valueStr = valueStr.replace("\r\n", "\n");
			valueStr = valueStr.replace("\r", "\n");
			// Example: "a\rb\r\nc" becomes a, b and c joined by \r\n, which then forces quoting.
			valueStr = valueStr.replace("\n", newLineString);


			boolean needsQuote =
					valueStr.indexOf(quote) != -1
					|| valueStr.indexOf(separator) != -1
					|| valueStr.indexOf('\r') != -1
					|| valueStr.indexOf('\n') != -1;

		    if (needsQuote) {
		        valueStr = this.quote + valueStr.replace(this.quote, this.escapedQuote) + this.quote;

		    }

			out.print(valueStr);
		}

		// return 'this' to allow chaining
        return this;
	}

	public CsvWriterBase writeNull() {
		return writeValue(null);
	}

	public CsvWriterBase endRecord() {
		out.print(newLineString);
		needsSeparator = false;
		return this;
	}

	public final void close() {
		out.close();
	}

}
