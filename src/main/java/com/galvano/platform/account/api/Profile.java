package com.galvano.platform.account.api;

import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.local.JoypleData;

public class Profile {
    /**
     * The user key of the stored profile; null when none is stored.
     */
    public static String getLoginUserKey() {
        final JoypleProfile profile = JoypleData.getInstance().getProfile();
        final JoypleUser user = profile == null ? null : profile.getUserInfo();
        return user == null ? null : user.getUserKey();
    }
}
