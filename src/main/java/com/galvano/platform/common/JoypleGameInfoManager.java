package com.galvano.platform.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.user.JoypleGameCharacter;

/**
 * The game's settings (read at start) and what the SDK keeps about the playing user and character.
 */
public class JoypleGameInfoManager {
    private static final String META_PREFIX = "com.galvano.platform.";

    private int mGameCode;
    private String mClientSecret;
    private boolean mIsLiveServer;
    private boolean mIsOneStoreIapRelease;

    private String mIAAUserKey;
    private String mIAACharacterId;
    private float mIAAVolume = 1.0f;
    private JoypleGameCharacter mCurGameCharacter;
    private String mFirebaseAnalyticsUserKey;

    public static JoypleGameInfoManager GetInstance() {
        return JoypleGameInfoManagerHolder.INSTANCE;
    }

    private static final class JoypleGameInfoManagerHolder {
        static final JoypleGameInfoManager INSTANCE = new JoypleGameInfoManager();
    }

    /** The settings: the meta-data of the game's application in its AndroidManifest (empty when none). */
    public static Bundle GetMetaData(Context context) {
        try {
            final Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public void init(Context context) {
        final Bundle metaData = GetMetaData(context);
        mGameCode = metaData.getInt(META_PREFIX + "game_code");
        // A secret made only of digits arrives as a number, so it is read whatever its type.
        final Object clientSecret = metaData.get(META_PREFIX + "client_secret");
        mClientSecret = clientSecret == null ? null : clientSecret.toString();
        mIsLiveServer = metaData.getBoolean(META_PREFIX + "live_server");
        mIsOneStoreIapRelease = metaData.getBoolean(META_PREFIX + "onestore_iap_release");
    }

    public int getGameCode() {
        return mGameCode;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    public boolean isLiveServer() {
        return mIsLiveServer;
    }

    public boolean isOneStoreIapRelease() {
        return mIsOneStoreIapRelease;
    }

    /** The user and character the ads are loaded for, as the game gives them. */
    public void setUserInfo(String userKey, String characterId) {
        mIAAUserKey = userKey;
        mIAACharacterId = characterId;
    }

    public String getIAAUserKey() {
        return mIAAUserKey;
    }

    /**
     * The ads' character: the current game character when it has that id (for its server id), else a
     * character with only the id. Null when no character id was given.
     */
    public JoypleGameCharacter getIAAGameCharacterInfo() {
        if (ObjectUtils.isEmpty(mIAACharacterId)) {
            return null;
        }
        final JoypleGameCharacter curCharacter = mCurGameCharacter;
        if (curCharacter != null && mIAACharacterId.equals(curCharacter.getCharacterId())) {
            return curCharacter;
        }
        return new JoypleGameCharacter(mIAACharacterId, "", "", "", 0);
    }

    public void setIAAVolume(float volume) {
        mIAAVolume = volume;
    }

    public float getIAAVolume() {
        return mIAAVolume;
    }

    public void setCurGameCharacterInfo(JoypleGameCharacter character) {
        mCurGameCharacter = character;
    }

    public JoypleGameCharacter getCurGameCharacterInfo() {
        return mCurGameCharacter;
    }

    /** Called once the login user key is known: it becomes the user key of the analytics events. */
    public void settingGoogleAdid(String userKey) {
        mFirebaseAnalyticsUserKey = userKey;
    }

    public String getFirebaseAnalyticsUserKey() {
        return mFirebaseAnalyticsUserKey;
    }
}
