/*
 * Unity player activity that, on creation, hands itself to the game-info, server, device-utility
 * and lifecycle managers, keeps the newest launch intent, and forwards activity and permission
 * results to the Unity plugins, with billing given first claim on activity results.
 */
package com.galvano.platform.unity;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLifeCycleManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.unity.plugin.BillingPlugin;
import com.galvano.platform.unity.plugin.CommonPlugin;
import com.unity3d.player.UnityPlayerActivity;

public class JoypleUnityActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback
{
    private final static String TAG = JoypleUtil.GetClassTagName(JoypleUnityActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JoypleGameInfoManager.GetInstance().init(this);
        JoypleServer.getInstance().init(this);
        DeviceUtilsManager.GetInstance().init(this);
        JoypleLifeCycleManager.getInstance().init(this);
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this new intent rather than the
        // one the activity was first started with.
        setIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        JoypleLogger.d(TAG + ", %s", "onActivityResult()");

        // A false return means billing did not take the result, so only then does the common
        // plugin receive it.
        if (!BillingPlugin.onActivityResult(requestCode, resultCode, data))
        {
            CommonPlugin.GetInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result goes to the common plugin.
        CommonPlugin.GetInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
