/* Stand-in for the Play Games Services SDK: the submitted scores are kept in memory. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
    static final Map<String, List<Long>> SCORES = new HashMap<>();

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (!GamesSignInClient.sSignedIn) {
            return GamesSignInClient.signInRequired();
        }
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    public void submitScore(String leaderboardId, long score) {
        if (GamesSignInClient.sSignedIn) {
            // Scores stay only in this process's memory, and are dropped when signed out, unlike
            // the Play Games Services client, which submits them to the service.
            SCORES.computeIfAbsent(leaderboardId, k -> new ArrayList<>()).add(score);
        }
    }

    /** For tests: the scores submitted to a leaderboard, in order. */
    public static List<Long> getSubmittedScores(String leaderboardId) {
        List<Long> scores = SCORES.get(leaderboardId);
        return scores == null ? new ArrayList<>() : new ArrayList<>(scores);
    }
}
