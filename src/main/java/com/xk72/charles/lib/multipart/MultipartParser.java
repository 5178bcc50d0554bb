/*
 * Parsing happens once, in the constructor, which reads the whole body into memory. It splits the
 * body on "--" plus the boundary taken from the Content-Type. Each section becomes a
 * MultipartNameValue holding the name, file name and content type from its headers, and the bytes
 * after the blank line. getPart and getPartCount then read the stored list.
 */
package com.xk72.charles.lib.multipart;

import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.BodyUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the parts of a multipart body.
 */
public class MultipartParser {
    private final List<MultipartNameValue> parts = new ArrayList<>();

    /**
     * @throws IOException when the body can't be read or the content type names no boundary
     */
    public MultipartParser(InputStream in, String contentType) throws IOException {
        final String boundary = MultipartBoundaries.parseBoundary(contentType);
        if (boundary == null) {
            throw new IOException("No multipart boundary in " + contentType);
        }
        final byte[] body = in.readAllBytes();
        // ISO-8859-1 gives one byte per character, so the byte search matches the boundary as it
        // was sent.
        final byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            // Two hyphens right after a delimiter mark the closing "--boundary--", which ends the
            // loop.
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            // The part begins after the CRLF that ends the delimiter line. If no CRLF is found,
            // indexOf gives -1, so partStart becomes 1, and the check below stops the loop.
            partStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart) + 2;
            final int next = indexOf(body, delimiter, partStart);
            if (partStart < 2 || next < 0) {
                break;
            }
            // next - 2 drops the CRLF that comes before the following delimiter. Math.max keeps
            // the range from ending before it starts.
            parts.add(readPart(Arrays.copyOfRange(body, partStart, Math.max(partStart, next - 2))));
            start = next;
        }
    }

    private static MultipartNameValue readPart(byte[] part) {
        // The headers end at the first blank line. Without one, the whole part is read as headers
        // and the value is empty.
        final int end = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        final String headers = new String(part, 0, end < 0 ? part.length : end, StandardCharsets.UTF_8);
        String name = null, filename = null, contentType = null;
        for (String line : headers.split("\r\n")) {
            final String lower = line.toLowerCase();
            if (lower.startsWith("content-type:")) {
                // 13 is the length of "content-type:".
                contentType = line.substring(13).trim();
            } else if (lower.startsWith("content-disposition:")) {
                name = parameter(line, "name");
                filename = parameter(line, "filename");
            }
        }
        return new MultipartNameValue(name, end < 0 ? new byte[0] : Arrays.copyOfRange(part, end + 4, part.length), contentType, filename);
    }

    private static String parameter(String header, String name) {
        for (String p : header.split(";")) {
            final String t = p.trim();
            // Each piece is trimmed and must start with the name, so asking for "name" does not
            // match "filename=".
            if (t.toLowerCase().startsWith(name + "=")) {
                final String value = t.substring(name.length() + 1);
                return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1 ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    /**
     * Plain byte search that returns the first index at or after from where target begins, or -1.
     * A from past the end also gives -1.
     */
    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static boolean isMultipart(Fields fields) {
        final String mimeType = BodyUtils.getMimeType(fields);
        return mimeType != null && mimeType.toLowerCase().startsWith("multipart/");
    }

    public int getPartCount() {
        return parts.size();
    }

    public MultipartNameValue getPart(int i) {
        return parts.get(i);
    }
}
