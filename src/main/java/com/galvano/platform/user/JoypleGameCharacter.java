/*
 * Holds the character the game reports. All fields are fixed at construction except the extra
 * info. It can compare itself field by field with another character or with the account model
 * JoypleGameCharacterInfo, and it builds the Game-User-Info header value from its id and server
 * id.
 */
package com.galvano.platform.user;

import com.galvano.platform.account.model.JoypleGameCharacterInfo;

/**
 * The game's current character, as the game gives it.
 */
public class JoypleGameCharacter {
    private final String mCharacterId;
    private final String mServerId;
    private final String mName;
    private final String mJob;
    private final int mLevel;
    /**
     * This is the only field that can change after construction. It counts in equality but is not
     * part of the header.
     */
    private String mExtraInfo;

    public JoypleGameCharacter(String characterId, String serverId, String name, String job, int level) {
        mCharacterId = characterId;
        mServerId = serverId;
        mName = name;
        mJob = job;
        mLevel = level;
    }

    public String getCharacterId() {
        return mCharacterId;
    }

    public String getServerId() {
        return mServerId;
    }

    public String getName() {
        return mName;
    }

    public String getJob() {
        return mJob;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        mExtraInfo = extraInfo;
    }

    public boolean isEqulCharacter(JoypleGameCharacter other) {
        // Both overloads end in isEqul, so a character and an info object with the same fields
        // compare alike.
        return other != null && isEqul(other.mCharacterId, other.mServerId, other.mName, other.mJob, other.mLevel, other.mExtraInfo);
    }

    public boolean isEqulCharacter(JoypleGameCharacterInfo other) {
        return other != null && isEqul(other.getCharacterId(), other.getServerId(), other.getName(), other.getJob(),
                other.getLevel(), other.getExtraInfo());
    }

    /**
     * Game-User-Info header: "character_id=…;server_id=…;".
     */
    public String getHeaderValue() {
        // Only the id and the server id are used. A null one prints as text, for example
        // "character_id=null;server_id=s1;".
        return "character_id=" + mCharacterId + ";server_id=" + mServerId + ";";
    }

    private boolean isEqul(String characterId, String serverId, String name, String job, int level, String extraInfo) {
        // Level is compared exactly. Every text field goes through same, so null and "" count as
        // equal.
        return same(mCharacterId, characterId) && same(mServerId, serverId) && same(mName, name) && same(mJob, job)
                && mLevel == level && same(mExtraInfo, extraInfo);
    }

    // A missing text and an empty one are the same (the server's copy reads missing fields as "").
    private static boolean same(String a, String b) {
        // For example, same(null, "") is true, while same("a", "A") is false because the
        // comparison is case-sensitive.
        return (a == null ? "" : a).equals(b == null ? "" : b);
    }
}
