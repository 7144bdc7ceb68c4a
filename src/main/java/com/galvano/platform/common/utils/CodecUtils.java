/*
 * Builds URL query strings from maps and closes streams without throwing.
 */
package com.galvano.platform.common.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class CodecUtils {
    /** "k=v&k2=v2", names and values URL-encoded in UTF-8; a null value is sent empty. */
    public static String EncodeURLParameters(Map<String, Object> parameters) throws UnsupportedEncodingException {
        final StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            final Object value = entry.getValue();
            // Example: {"a b":"x&y","n":null} gives a+b=x%26y&n=, in the map's iteration order; an
            // empty map gives an empty string.
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
        }
        return builder.toString();
    }

    public static void CloseQuietly(Closeable closeable) {
        // A null closeable is ignored and an IOException on close is swallowed, so this can run in
        // a finally block.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
