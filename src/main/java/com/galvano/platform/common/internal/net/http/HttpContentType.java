/*
 * The body formats a request may declare: JSON or URL-encoded form.
 */
package com.galvano.platform.common.internal.net.http;

public enum HttpContentType {
    JSON, FORM_URL_ENCODED
}
