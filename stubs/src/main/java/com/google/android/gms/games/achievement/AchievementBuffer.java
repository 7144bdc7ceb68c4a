/* Stand-in for the Play Games Services SDK: the achievements a load returns. */
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement> {
    private List<Achievement> mAchievements;

    public AchievementBuffer(List<Achievement> achievements) {
        mAchievements = achievements;
    }

    @Override
    public Iterator<Achievement> iterator() {
        return mAchievements.iterator();
    }

    public void release() {
        mAchievements = List.of();
    }
}
