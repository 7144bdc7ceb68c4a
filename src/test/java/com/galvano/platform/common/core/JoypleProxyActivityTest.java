/*
 * Checks JoypleProxyActivity.RunJoypleActivity. The proxy activity reports itself to the
 * listener's onCreate, launches the given intent, and passes the launched activity's result back
 * through the listener's onActivityResult.
 */
package com.galvano.platform.common.core;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.example.UnityHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoypleProxyActivityTest {
    /** The activity the proxy launches: answers at once. */
    public static class Picker extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Picker answers RESULT_OK with the extra picked=p1 and finishes in onCreate, so the
            // proxy gets a result without any user input.
            setResult(RESULT_OK, new Intent().putExtra("picked", "p1"));
            finish();
        }
    }

    @Test
    public void runsListenerLaunchesIntentAndHandsBackTheResult() throws Exception {
        UnityHost host = UnityHost.start();
        List<Object> seen = new ArrayList<>();
        JoypleProxyActivity.RunJoypleActivity(host.activity, new Intent(host.activity, Picker.class), new JoypleProxyActivity.JoypleActivityListener() {
            public void onCreate(Activity activity, Bundle savedInstanceState) { seen.add(activity); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { seen.addAll(Arrays.asList(requestCode, resultCode, data.getStringExtra("picked"))); }
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { seen.add("permissions"); }
        });
        // Pumping lets the proxy start, launch Picker and receive its result before the checks.
        host.pump(3000);
        // Four entries: the proxy activity, then request code, result code and extra. No
        // permission callback is expected.
        assertEquals(4, seen.size());
        // The proxy is already finishing once it has passed the result on.
        assertTrue(seen.get(0) instanceof JoypleProxyActivity && ((Activity) seen.get(0)).isFinishing());
        // The proxy launched the intent with request code 1.
        assertEquals(Arrays.asList(1, Activity.RESULT_OK, "p1"), seen.subList(1, 4));
        host.close();
    }
}
