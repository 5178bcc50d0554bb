/*
 * Keeps its own list of parts and does not use the inherited parameters. A plain field becomes a
 * UTF-8 part with no type or file name. build writes each part after a boundary line, followed by
 * its Content-Disposition header and, when set, its Content-Type header, and ends with the closing
 * boundary.
 */
package com.xk72.charles.lib.multipart;

import com.xk72.charles.lib.AbstractFormBodyBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Builds a multipart/form-data body from fields and file parts, in the order they are added.
 */
public class MultipartFormBodyBuilder extends AbstractFormBodyBuilder {
    private final List<MultipartNameValue> parts = new ArrayList<>();
    private String boundary;

    /**
     * @param boundary the boundary to separate the parts; null makes one up
     */
    public void setBoundary(String boundary) {
        this.boundary = boundary;
    }

    @Override
    public void addParameter(String name, Object value) {
        // String.valueOf turns a null value into the text "null".
        addPart(new MultipartNameValue(name, String.valueOf(value).getBytes(StandardCharsets.UTF_8), null, null));
    }

    public void addPart(MultipartNameValue part) {
        parts.add(part);
    }

    @Override
    public byte[] build() throws IOException {
        // The random boundary is kept in the field, so a second build reuses it.
        if (boundary == null) {
            boundary = UUID.randomUUID().toString();
        }
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (MultipartNameValue part : parts) {
            // For boundary b and field x, each part opens with "--b" and then Content-Disposition:
            // form-data; name="x".
            final StringBuilder header = new StringBuilder("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(part.getName()).append('"');
            if (part.getFilename() != null) {
                header.append("; filename=\"").append(part.getFilename()).append('"');
            }
            if (part.getContentType() != null) {
                header.append("\r\nContent-Type: ").append(part.getContentType());
            }
            body.write(header.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
            body.write(part.getValue());
            // This CRLF ends the part's value. The next part's "--boundary" line, or the closing
            // "--boundary--" line, follows it.
            body.write("\r\n".getBytes(StandardCharsets.US_ASCII));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
        return body.toByteArray();
    }
}
