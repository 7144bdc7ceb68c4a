/* Stand-in for the Play Games Services SDK: an achievement and its progress. */
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String mId;
    private final int mTotalSteps;
    private int mCurrentSteps;
    /**
     * An achievement always starts revealed because this stub has no hidden state, while the Play
     * Games Achievement also defines STATE_HIDDEN.
     */
    private int mState = STATE_REVEALED;

    public Achievement(String id, int totalSteps) {
        mId = id;
        mTotalSteps = totalSteps;
    }

    public String getAchievementId() {
        return mId;
    }

    public int getType() {
        return mTotalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
    }

    public int getTotalSteps() {
        if (getType() != TYPE_INCREMENTAL) {
            throw new IllegalStateException("Not an incremental achievement");
        }
        return mTotalSteps;
    }

    public int getCurrentSteps() {
        return mCurrentSteps;
    }

    public int getState() {
        return mState;
    }

    /** Steps never go down; reaching the total unlocks. True when this call unlocked it. */
    public boolean setSteps(int steps) {
        boolean wasUnlocked = mState == STATE_UNLOCKED;
        mCurrentSteps = Math.max(mCurrentSteps, getType() == TYPE_INCREMENTAL ? Math.min(steps, mTotalSteps) : steps);
        if (mCurrentSteps >= Math.max(mTotalSteps, 1)) {
            mState = STATE_UNLOCKED;
        }
        return !wasUnlocked && mState == STATE_UNLOCKED;
    }
}
