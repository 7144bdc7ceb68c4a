/*
 * Describes one HTTP request, built by Builder, and turns its parameter map into a query string, a
 * request body or both, depending on the method. Any method other than POST gets the parameters in
 * the URL, and any method other than GET gets them in the body. So PUT-like methods carry them
 * twice, GET only in the URL and POST only in the body. The body is JSON or form-encoded according
 * to the content type. build passes the headers and request type to the base class through init.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpReqeust;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.utils.CodecUtils;
import com.galvano.platform.common.utils.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class JoypleHttpRequest extends HttpReqeust {
    private final String mUrl;
    private final HttpMethod mMethod;
    private final HttpContentType mContentType;
    private final Map<String, Object> mParameters;

    /**
     * The builder's parameter map is shared rather than copied, so later changes through the
     * builder also show up in this request.
     */
    private JoypleHttpRequest(Builder builder) {
        mUrl = builder.mUrl;
        mMethod = builder.mMethod;
        mContentType = builder.mContentType;
        mParameters = builder.mParameters;
        init(builder.mHeader, builder.mReqeustType);
    }

    @Override
    public String getUrl() throws UnsupportedEncodingException {
        // With a non-empty map the result is "<url>?<encoded params>"; the format always inserts
        // "?", whatever mUrl already holds. An empty map returns mUrl unchanged.
        if (mMethod != HttpMethod.POST && !mParameters.isEmpty()) {
            String params = CodecUtils.EncodeURLParameters(mParameters);
            return String.format(AMPERSAND_SEPARATED_STRING, mUrl, params);
        }
        return mUrl;
    }

    @Override
    public HttpMethod getMethod() {
        return mMethod;
    }

    @Override
    public RequestBody getRequestBody() {
        if (mMethod == HttpMethod.GET) {
            return null;
        }

        RequestBody body;
        // The JSON text is built before the content type is checked, but it is only used in the
        // JSON branch.
        String jsonString = new JSONObject(mParameters).toString();
        if (mContentType == HttpContentType.JSON) {
            body = RequestBody.create(MediaType.get("application/json"), jsonString);
        } else {
            FormBody.Builder formBuilder = new FormBody.Builder();

            for (String key : mParameters.keySet()) {
                // A null parameter value throws NullPointerException here; other values are sent
                // as their toString text.
                formBuilder.add(key, Objects.requireNonNull(mParameters.get(key)).toString());
            }

            body = formBuilder.build();
        }

        return body;
    }

    @Override
    public String getRequestBodyStr() {
        // Follows getRequestBody: empty for GET, otherwise the parameters as JSON text, even when
        // the body actually sent is form-encoded.
        if (mMethod == HttpMethod.GET) {
            return "";
        }
        return new JSONObject(mParameters).toString();
    }

    public static class Builder {
        private final String mUrl;
        /**
         * Defaults: GET, form URL-encoded body, and request type NONE.
         */
        private HttpMethod mMethod = HttpMethod.GET;
        private HttpContentType mContentType = HttpContentType.FORM_URL_ENCODED;
        private HttpRequestType mReqeustType = HttpRequestType.NONE;
        private Map<String, String> mHeader = new HashMap<>();
        private Map<String, Object> mParameters = new HashMap<>();

        public Builder(String url) {
            mUrl = url;
        }

        public Builder method(HttpMethod method) {
            this.mMethod = method;
            return this;
        }

        public Builder contentType(HttpContentType contentType) {
            this.mContentType = contentType;
            return this;
        }

        public Builder reqeustType(HttpRequestType reqeustType) {
            mReqeustType = reqeustType;
            return this;
        }

        /**
         * Replaces the map that addHeader writes to, so headers added before this call are
         * dropped; call it first.
         */
        public Builder header(Map<String, String> header) {
            this.mHeader = header;
            return this;
        }

        public Builder addHeader(String name, String value) {
            mHeader.put(name, value);
            return this;
        }

        /**
         * A null map is ignored. A non-null one replaces the current parameters, and because it is
         * shared, later addParameter calls write into the caller's map.
         */
        public Builder parameters(Map<String, Object> parameters) {
            if (parameters != null) {
                this.mParameters = parameters;
            }
            return this;
        }

        /**
         * Writes into whatever map is current, including one passed to parameters(Map).
         */
        public Builder addParameter(String name, Object value) {
            this.mParameters.put(name, value);
            return this;
        }

        /**
         * If conversion throws JSONException, the exception is swallowed and the earlier
         * parameters stay in place.
         */
        public Builder parameters(JSONObject parameters) {
            try {
                this.mParameters = JsonUtil.toMap(parameters);
            } catch (JSONException exception) {

            }
            return this;
        }

        public JoypleHttpRequest build() {
            return new JoypleHttpRequest(this);
        }
    }

    private static final String AMPERSAND_SEPARATED_STRING = "%s?%s";
}
