/*
 * One Robolectric test checks three things on JoypleLifeCycleManager. It checks that foreground
 * state follows the activity through pause, stop, start and resume. It checks that a registered
 * listener sees the pause and the resume in order. It checks that destroying the host activity
 * stops the billing service and clears it, while the common worker thread still runs tasks
 * afterwards.
 */
package com.galvano.platform.common;

import static org.junit.Assert.*;

import android.app.Activity;

import com.galvano.platform.billing.IIabService;
import com.galvano.platform.billing.JoypleBillingService;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.example.UnityHost;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoypleLifeCycleManagerTest {
    @Test
    public void tracksForegroundAndListenersAndFirstDestroyStopsServices() throws Exception {
        UnityHost host = UnityHost.start();
        JoypleLifeCycleManager manager = JoypleLifeCycleManager.getInstance();
        List<String> seen = new ArrayList<>();
        // The listener implements only the resumed and paused hooks, so just those two events are
        // recorded.
        manager.addActivityLifeCycleListener(host.activity, new JoypleLifeCycleManager.ActivityLifeCycleListener() {
            public void onActivityResumed(Activity activity) { seen.add("resumed"); }
            public void onActivityPaused(Activity activity) { seen.add("paused"); }
        });
        // The activity counts as foreground as soon as UnityHost.start returns.
        assertTrue(manager.isForeground());
        host.controller.pause().stop();
        // After pause and stop, the manager no longer counts the app as foreground.
        assertFalse(manager.isForeground());
        host.controller.start().resume();
        assertTrue(manager.isForeground());
        // Only the pause and the resume after registration are recorded, in that order.
        assertEquals(Arrays.asList("paused", "resumed"), seen);

        boolean[] stopped = {false};
        JoypleBillingService.GetInstance().startService((IIabService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IIabService.class}, (p, m, a) -> {
                    // The flag stays set once stopIabService is seen, whatever other calls follow.
                    stopped[0] |= m.getName().equals("stopIabService");
                    return null;
                }), r -> { });
        // Closing the host destroys the activity, and that destroy triggers the billing stop.
        host.close();
        assertTrue(stopped[0]);
        assertNull(JoypleBillingService.GetInstance().getIabService());
        CountDownLatch ran = new CountDownLatch(1);
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.COMMON, ran::countDown);
        // The COMMON thread must still accept and run a task after the destroy. The test waits up
        // to five seconds for it.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
