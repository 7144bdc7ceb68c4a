package com.galvano.platform.common.server;

import android.content.Context;
import android.os.Bundle;

import com.galvano.platform.common.JoypleGameInfoManager;

/**
 * The server URLs, read from the game's settings at start (no fixed address).
 */
public class JoypleServer {
    private String mApiServerUrl = "";
    private String mIAAServerUrl = "";

    public static JoypleServer getInstance() {
        return JoypleServerHolder.INSTANCE;
    }

    private static final class JoypleServerHolder {
        static final JoypleServer INSTANCE = new JoypleServer();
    }

    public void init(Context context) {
        final Bundle metaData = JoypleGameInfoManager.GetMetaData(context);
        mApiServerUrl = metaData.getString("com.galvano.platform.api_server_url", "");
        mIAAServerUrl = metaData.getString("com.galvano.platform.iaa_server_url", "");
    }

    /** The account and push API server; request paths are appended to it. */
    public String getApiServerUrl() {
        return mApiServerUrl;
    }

    /** The ad server; empty means the live/QA choice of JoypleIAAServerApi. */
    public String getIAAServerUrl() {
        return mIAAServerUrl;
    }
}
