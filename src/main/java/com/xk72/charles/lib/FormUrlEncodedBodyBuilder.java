/*
 * Joins the collected fields into name=value pairs separated by ampersands, with each name and
 * value percent-encoded in UTF-8 by UrlCodec.
 */
package com.xk72.charles.lib;

import java.nio.charset.StandardCharsets;

/**
 * Builds an application/x-www-form-urlencoded body in UTF-8.
 */
public class FormUrlEncodedBodyBuilder extends AbstractFormBodyBuilder {

    @Override
    public byte[] build() {
        final StringBuilder body = new StringBuilder();
        for (NameValue parameter : getParameters()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(UrlCodec.encode(parameter.getName()));
            // A null value writes the bare name with no equals sign, so a=1 followed by b with a
            // null value gives "a=1&b".
            if (parameter.getValue() != null) {
                body.append('=').append(UrlCodec.encode(parameter.getValue().toString()));
            }
        }
        return body.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
