package com.xk72.charles.lib.multipart;

/**
 * One part of a multipart body: its field name, its bytes, and its content type and file name
 * when it has them.
 */
public class MultipartNameValue {
    private final String name;
    private final byte[] value;
    private final String contentType;
    private final String filename;

    public MultipartNameValue(String name, byte[] value, String contentType, String filename) {
        this.name = name;
        this.value = value;
        this.contentType = contentType;
        this.filename = filename;
    }

    public String getName() {
        return name;
    }

    public byte[] getValue() {
        return value;
    }

    public String getContentType() {
        return contentType;
    }

    public String getFilename() {
        return filename;
    }
}
