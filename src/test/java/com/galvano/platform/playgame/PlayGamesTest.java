/*
 * Drives the JoypleGooglePlayGameService singleton against Play Games classes that expose static
 * hooks the tests can set and read, such as playerRefuses, define, getSubmittedScores and reset.
 * Every service call reports through cb, which appends to results. last() idles the main looper
 * first, because results arrive through posted tasks, and then returns the newest one. Each test
 * starts a host whose settings carry google_server_client_id. PlayGames.reset runs before and
 * after each test so that static Play Games state does not carry over.
 */
package com.galvano.platform.playgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.example.UnityHost;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.libraries.play.games.inputmapping.Input;
import com.google.android.libraries.play.games.inputmapping.InputMappingClient;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class PlayGamesTest {
    /**
     * The shared singleton, so its state can persist between tests; only the Play Games side is
     * reset.
     */
    private final JoypleGooglePlayGameService games = JoypleGooglePlayGameService.GetInstance();
    private final List<JoypleResult<?>> results = new ArrayList<>();
    @SuppressWarnings("rawtypes")
    private final IJoypleResultCallback cb = results::add;
    private UnityHost host;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        PlayGames.reset();
        Bundle settings = new Bundle();
        settings.putString("google_server_client_id", "web-client-1");
        host = UnityHost.start(settings);
        activity = host.activity;
    }

    @After
    public void tearDown() {
        PlayGames.reset();
        host.close();
    }

    private JoypleResult<?> last() {
        // Runs the pending main-looper tasks before reading. The list must hold at least one
        // result, or get(-1) throws. After a call that has no callback, this only flushes tasks
        // and returns an older result.
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1);
    }

    private Intent shown() {
        // Takes the next activity started for a result, so each call consumes one started
        // activity.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void logInAndOut() {
        // Auto login without an earlier interactive login fails with -517; after logIn succeeds,
        // it succeeds too.
        games.autoLogIn(activity, cb);
        assertEquals(-517, last().getErrorCode());
        assertFalse(games.isLoginIn());
        games.logIn(activity, cb);
        assertTrue(last().isSuccess());
        assertTrue(games.isLoginIn());
        games.autoLogIn(activity, cb);
        assertTrue(last().isSuccess());
        games.requestLoginStateByPGS(activity, cb);
        assertEquals(true, last().getContent());
        games.reqeustServerAuthCode(activity, cb);
        // The auth code is "4/", then the hex of the configured client id's hashCode, then "-".
        // This ties the code to the google_server_client_id set up in setUp.
        assertTrue(((String) last().getContent()).startsWith("4/" + Integer.toHexString("web-client-1".hashCode()) + "-"));
        games.logOut(activity, cb);
        assertTrue(last().isSuccess());
        assertFalse(games.isLoginIn());
    }

    @Test
    public void refusedLogIn() {
        // With sign-in refused, login fails with -517, and calls that need a signed-in player fail
        // with -518.
        GamesSignInClient.playerRefuses = true;
        games.logIn(activity, cb);
        assertEquals(-517, last().getErrorCode());
        assertFalse(games.isLoginIn());
        games.requestLoginStateByPGS(activity, cb);
        assertEquals(false, last().getContent());
        games.reqeustServerAuthCode(activity, cb);
        assertEquals(-518, last().getErrorCode());
        games.showLeaderboardByUI(activity, "lb-r", cb);
        assertEquals(-518, last().getErrorCode());
        // reportScore takes no callback, so last() is used only to flush the looper before
        // checking that no score was submitted.
        games.reportScore(activity, 10, "lb-r");
        last();
        assertTrue(LeaderboardsClient.getSubmittedScores("lb-r").isEmpty());
    }

    @Test
    public void leaderboardsAndAchievements() {
        games.logIn(activity, cb);
        games.showLeaderboardByUI(activity, "lb-1", cb);
        assertTrue(last().isSuccess());
        assertEquals("lb-1", shown().getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        games.reportScore(activity, 4200, "lb-1");
        last();
        assertEquals(Collections.singletonList(4200L), LeaderboardsClient.getSubmittedScores("lb-1"));
        games.showAchievementsByUI(activity, cb);
        assertTrue(last().isSuccess());
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, shown().getAction());
        Achievement steps = AchievementsClient.define("a-steps", 20);
        // The achievement has 20 steps, so 25% of 20 gives 5 current steps.
        games.reportProgress(activity, "a-steps", 25.0, cb);
        assertTrue(last().isSuccess());
        assertEquals(5, steps.getCurrentSteps());
    }

    @Test
    public void progressRules() {
        games.logIn(activity, cb);
        Achievement inc = AchievementsClient.define("a-inc", 3), std = AchievementsClient.define("a-std", 0);
        // 10% of 3 steps is 0.3, which leaves 0 steps; 150% unlocks the achievement. For a 0-step
        // achievement, 99% only reveals it and 100% unlocks it.
        games.reportProgress(activity, "a-inc", 10.0, cb);
        assertTrue(last().isSuccess());
        assertEquals(0, inc.getCurrentSteps());
        games.reportProgress(activity, "a-inc", 150.0, cb);
        assertTrue(last().isSuccess());
        assertEquals(Achievement.STATE_UNLOCKED, inc.getState());
        games.reportProgress(activity, "a-std", 99.0, cb);
        assertTrue(last().isSuccess());
        assertEquals(Achievement.STATE_REVEALED, std.getState());
        games.reportProgress(activity, "a-std", 100.0, cb);
        assertTrue(last().isSuccess());
        assertEquals(Achievement.STATE_UNLOCKED, std.getState());
        // An achievement id that was never defined fails with -518.
        games.reportProgress(activity, "a-none", 50.0, cb);
        assertEquals(-518, last().getErrorCode());
    }

    @Test
    public void keyMappingOnPcOnly() {
        games.logIn(activity, cb);
        last();
        InputMappingClient client = Input.getInputMappingClient(activity);
        InputMap before = client.getInputMap();
        List<GoogleInputGroup> groups = Collections.singletonList(
                new GoogleInputGroup("Move").addAction("Jump", 7, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_W));
        // Without the HPE_EXPERIENCE system feature the device is not treated as a Google PC, and
        // the mapping is ignored: the same InputMap object remains.
        assertFalse(games.isGooglePC(activity));
        games.setInputKeyMapping(activity, groups);
        assertSame(before, client.getInputMap());
        shadowOf(activity.getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        assertTrue(games.isGooglePC(activity));
        games.setInputKeyMapping(activity, groups);
        InputGroup group = client.getInputMap().inputGroups().get(0);
        InputAction jump = group.inputActions().get(0);
        // With the feature set, each GoogleInputGroup becomes an InputGroup, and each action keeps
        // its label, its unique id 7 and its keycodes in order.
        assertEquals("Move Jump 7", group.groupLabel() + " " + jump.actionLabel() + " " + jump.uniqueId());
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_W), jump.inputControls().keycodes());
    }

    /** On a PC the key mapping may be the service's first call after the process starts. */
    @Test
    public void keyMappingAsFirstCallOnPc() {
        shadowOf(activity.getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        // A fresh instance, not the singleton, and no login; the mapping shows up only after the
        // main looper idles.
        new JoypleGooglePlayGameService().setInputKeyMapping(activity, Collections.singletonList(new GoogleInputGroup("First")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("First", Input.getInputMappingClient(activity).getInputMap().inputGroups().get(0).groupLabel());
    }
}
