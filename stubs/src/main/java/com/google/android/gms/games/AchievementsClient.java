/* Stand-in for the Play Games Services SDK: the achievements a test defines
 * (as the Play Console would) and their steps are kept in memory. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    static final Map<String, Achievement> ACHIEVEMENTS = new LinkedHashMap<>();

    /** For tests: defines an achievement; totalSteps 0 makes a standard (not incremental) one. */
    public static Achievement define(String achievementId, int totalSteps) {
        Achievement achievement = new Achievement(achievementId, totalSteps);
        ACHIEVEMENTS.put(achievementId, achievement);
        return achievement;
    }

    public Task<Intent> getAchievementsIntent() {
        if (!GamesSignInClient.sSignedIn) {
            return GamesSignInClient.signInRequired();
        }
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    /**
     * forceReload is ignored here and the list always comes from the achievements defined in
     * memory, while the Play Games client can use it to force a fresh load from the server.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        if (!GamesSignInClient.sSignedIn) {
            return GamesSignInClient.signInRequired();
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(ACHIEVEMENTS.values()))));
    }

    public Task<Boolean> setStepsImmediate(String achievementId, int numSteps) {
        Achievement achievement = ACHIEVEMENTS.get(achievementId);
        if (!GamesSignInClient.sSignedIn || achievement == null || achievement.getType() != Achievement.TYPE_INCREMENTAL) {
            return Tasks.forException(new IllegalStateException("Cannot set steps of " + achievementId));
        }
        return Tasks.forResult(achievement.setSteps(numSteps));
    }

    public Task<Void> unlockImmediate(String achievementId) {
        Achievement achievement = ACHIEVEMENTS.get(achievementId);
        if (!GamesSignInClient.sSignedIn || achievement == null) {
            return Tasks.forException(new IllegalStateException("Cannot unlock " + achievementId));
        }
        achievement.setSteps(achievement.getType() == Achievement.TYPE_INCREMENTAL ? achievement.getTotalSteps() : 1);
        return Tasks.forResult(null);
    }
}
