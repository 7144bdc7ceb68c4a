// Stand-in for the OneStore IAP SDK v4 (not the real SDK): the text of one store reply.
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {
    private final String mContent;

    IapResponse(String content) {
        mContent = content;
    }

    public int getContentLength() {
        return mContent == null ? 0 : mContent.getBytes(StandardCharsets.UTF_8).length;
    }

    public String getContentToString() {
        return mContent;
    }
}
