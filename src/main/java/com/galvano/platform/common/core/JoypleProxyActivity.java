/*
 * Gives callers a blank activity in which to run work that needs one. A launch pushes a request,
 * holding an optional intent and a listener, onto a static stack, then starts this activity.
 * onCreate pops the newest request, hands this activity to the listener, and starts the intent for
 * a result if one was given. The first activity result or permission result is passed to the
 * listener, and then the proxy finishes, so each proxy serves one request.
 */
package com.galvano.platform.common.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.ArrayDeque;
import java.util.Deque;

public class JoypleProxyActivity extends Activity {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleProxyActivity.class);
    /**
     * A shared LIFO stack across all proxy instances; it is null whenever no requests are pending.
     */
    private static Deque<JoypleActivityRequest> ACTIVITY_LISTENER_STACK;
    private JoypleActivityListener mJoypleActivityListener;
    /**
     * Starts at 0 and is pre-incremented, so the launched intent uses request code 1.
     */
    private int mReqeustCode = 0;

    public static void RunJoypleActivity(Activity activity, JoypleActivityListener listener) {
        RunJoypleActivity(activity, null, listener);
    }

    public static void RunJoypleActivity(Activity activity, Intent intent, JoypleActivityListener listener) {
        if (ACTIVITY_LISTENER_STACK == null) {
            ACTIVITY_LISTENER_STACK = new ArrayDeque<>();
        }
        JoypleActivityRequest request = new JoypleActivityRequest(intent, listener);
        // Requests come off the stack in reverse order: if A and then B are pushed before a proxy
        // is created, the first proxy created runs B.
        ACTIVITY_LISTENER_STACK.push(request);
        activity.startActivity(new Intent(activity, JoypleProxyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JoypleLogger.d(TAG + "Launching Joyple ProxyActivity + Test - 4");

        // With no queued request (e.g. recreated after the process died) there is nothing to
        // run and no result to wait for, so the activity ends at once.
        if (ACTIVITY_LISTENER_STACK == null || ACTIVITY_LISTENER_STACK.size() == 0) {
            finish();
            return;
        }

        JoypleActivityRequest request = ACTIVITY_LISTENER_STACK.pop();
        mJoypleActivityListener = request.getJoypleActivityListener();

        if (ACTIVITY_LISTENER_STACK.size() == 0) {
            // Dropping the emptied deque lets the next launch create a fresh one.
            ACTIVITY_LISTENER_STACK = null;
        }

        // The listener gets the activity before any intent starts, so it can use it, for example,
        // to ask for permissions.
        mJoypleActivityListener.onCreate(this, savedInstanceState);

        Intent intent = request.getIntent();
        if (intent != null) {
            // Without an intent, the proxy stays open until a permission result comes in or the
            // listener finishes it.
            startActivityForResult(intent, ++mReqeustCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mJoypleActivityListener != null) {
            mJoypleActivityListener.onActivityResult(requestCode, resultCode, data);
        }
        // Finishing after the first result ends the proxy, so later results for it are not
        // delivered.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mJoypleActivityListener != null) {
            mJoypleActivityListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        finish();
    }

    public interface JoypleActivityListener {
        void onCreate(Activity activity, Bundle savedInstanceState);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    private static class JoypleActivityRequest {
        private final Intent mIntent;
        private final JoypleActivityListener mJoypleActivityListener;

        public JoypleActivityRequest(Intent intent, JoypleActivityListener joypleActivityListener) {
            this.mIntent = intent;
            this.mJoypleActivityListener = joypleActivityListener;
        }

        public Intent getIntent() {
            return this.mIntent;
        }

        public JoypleActivityListener getJoypleActivityListener() {
            return this.mJoypleActivityListener;
        }

    }
}
