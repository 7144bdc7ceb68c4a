/*
 * Keeps one process-wide instance that holds the last stored profile. castAndStoreJoypleObject
 * accepts any object but keeps only a JoypleProfile and ignores anything else.
 */
package com.galvano.platform.account.model.local;

import com.galvano.platform.account.model.JoypleProfile;

/**
 * Account objects kept in memory for the running game.
 */
public class JoypleData {
    private static final JoypleData INSTANCE = new JoypleData();

    /**
     * Declared volatile so that a profile stored on one thread is seen by readers on another.
     */
    private volatile JoypleProfile mProfile;

    public static JoypleData getInstance() {
        return INSTANCE;
    }

    public JoypleProfile getProfile() {
        return mProfile;
    }

    public void castAndStoreJoypleObject(Object object) {
        if (object instanceof JoypleProfile) {
            mProfile = (JoypleProfile) object;
        }
    }
}
