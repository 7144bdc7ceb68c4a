/* Stand-in for the Play Games Services SDK: the clients; their state is kept in memory for the process. */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    /** For tests: signed out, no scores, no achievements, the player agrees. */
    public static void reset() {
        GamesSignInClient.sSignedIn = false;
        GamesSignInClient.playerRefuses = false;
        LeaderboardsClient.SCORES.clear();
        AchievementsClient.ACHIEVEMENTS.clear();
    }
}
