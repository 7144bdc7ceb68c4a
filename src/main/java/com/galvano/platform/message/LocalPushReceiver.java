package com.galvano.platform.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the alarm of a local push (JoypleMessageService.sendLocalPush) and shows its notification.
 */
public class LocalPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        JoypleMessageService.GetInstance().showLocalPush(context, intent);
    }
}
