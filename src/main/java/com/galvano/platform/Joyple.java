package com.galvano.platform;

import android.app.Activity;

import com.galvano.platform.account.model.JoypleFriends;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleUsers;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.iaa.AdNetworkType;
import com.galvano.platform.iaa.AdSkipEventType;
import com.galvano.platform.iaa.JoypleIAAService;
import com.galvano.platform.iaa.JoypleRewardedAd;
import com.galvano.platform.iaa.model.AdNetworkAdapterStatus;
import com.galvano.platform.user.JoypleGameCharacter;
import com.galvano.platform.user.JoypleUserService;

import java.util.List;

import kotlin.Unit;

/**
 * The SDK's public facade: each call hands over to its service.
 */
public final class Joyple {

    public static class IAA {
        public static void Init(Activity activity, IJoypleResultCallback<List<AdNetworkAdapterStatus>> callback) {
            JoypleIAAService.getInstance().init(activity, result -> { callback.onResult(result); return Unit.INSTANCE; });
        }

        public static void SetVolume(float volume) {
            JoypleIAAService.getInstance().setVolume(volume);
        }

        public static void SetUserInfo(String userKey, String characterId) {
            JoypleIAAService.getInstance().setUserInfo(userKey, characterId);
        }

        public static void LoadRewardedAd(Activity activity, String unitId, IJoypleResultCallback<JoypleRewardedAd> callback) {
            JoypleIAAService.getInstance().loadRewardedAd(activity, unitId, result -> { callback.onResult(result); return Unit.INSTANCE; });
        }

        public static void ShowMediationDebugger(Activity activity, AdNetworkType type) {
            JoypleIAAService.getInstance().showMediationDebugger(activity, type);
        }

        public static boolean IsPrivacyOptionsRequirement() {
            return JoypleIAAService.getInstance().isPrivacyOptionsRequirement();
        }

        public static boolean CanRequestAds() {
            return JoypleIAAService.getInstance().canRequestAds();
        }

        public static void ShowPrivacyOptionsForm(Activity activity, IJoypleResultCallback<Void> callback) {
            JoypleIAAService.getInstance().showPrivacyOptionsForm(activity, result -> { callback.onResult(result); return Unit.INSTANCE; });
        }

        public static void LogAdSkipEvent(AdSkipEventType type, String placement) {
            JoypleIAAService.getInstance().logAdSkipEvent(type, placement);
        }
    }

    public static class User {
        public static JoypleProfile GetProfile() {
            return JoypleUserService.GetInstance().getProfile();
        }

        public static void RequestProfile(Activity activity, IJoypleResultCallback<JoypleProfile> callback) {
            JoypleUserService.GetInstance().requestProfile(activity, callback);
        }

        public static void ReqeustUpdateGameCharacter(Activity activity, JoypleGameCharacter character, IJoypleResultCallback<Void> callback) {
            JoypleUserService.GetInstance().reqeustUpdateGameCharacter(activity, character, callback);
        }

        public static void ReqeustDeleteGameCharacter(String characterId, IJoypleResultCallback<Void> callback) {
            JoypleUserService.GetInstance().reqeustDeleteGameCharacter(characterId, callback);
        }

        public static void RequestFriends(Activity activity, IJoypleResultCallback<JoypleFriends> callback) {
            JoypleUserService.GetInstance().requestFriends(callback);
        }

        public static void RequestAddFriends(Activity activity, int userKey, IJoypleResultCallback<Void> callback) {
            JoypleUserService.GetInstance().requestAddFriends(userKey, callback);
        }

        public static void RequestUpdateFriendsStatus(Activity activity, int friendUserKey, int status, IJoypleResultCallback<Void> callback) {
            JoypleUserService.GetInstance().requestUpdateFriendsStatus(friendUserKey, status, callback);
        }

        public static void RequestSearchedUsers(Activity activity, String nickName, IJoypleResultCallback<JoypleUsers> callback) {
            JoypleUserService.GetInstance().requestSearchedUsers(nickName, callback);
        }
    }

    public static class Message {
        public static void SetNotificationIconStyle(Activity activity, String smallIcon, String largeIcon) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().setNotificationIconStyle(activity, smallIcon, largeIcon);
        }

        public static com.galvano.platform.message.model.RegistrationID GetRegistrationID() {
            return com.galvano.platform.message.JoypleMessageService.GetInstance().getRegistrationID();
        }

        public static void RequestRegisterPushToken(Activity activity, String memberKey, String pushToken, IJoypleResultCallback<Void> callback) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().requestRegisterPushToken(activity, memberKey, pushToken, callback);
        }

        public static void RequestUpdatePushStatus(com.galvano.platform.message.model.PushStatus status, IJoypleResultCallback<Void> callback) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().requestUpdatePushStatus(status, callback);
        }

        public static void RequestSendMessage(String memberKey, String title, String content, IJoypleResultCallback<Void> callback) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().requestSendMessage(memberKey, title, content, callback);
        }

        public static void RequestPushStatus(IJoypleResultCallback<com.galvano.platform.message.model.PushStatus> callback) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().requestPushStatus(callback);
        }

        public static void RequestPushStatus(String memberKey, IJoypleResultCallback<com.galvano.platform.message.model.PushStatus> callback) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().requestPushStatus(memberKey, callback);
        }

        public static void SendLocalPush(Activity activity, int eventId, boolean alwaysIsShown, long delaySecond, String title, String content) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().sendLocalPush(activity, eventId, alwaysIsShown, delaySecond, title, content);
        }

        public static void CancelLocalPush(Activity activity, int eventId) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().cancelLocalPush(activity, eventId);
        }

        public static void CancelAlllocalPush(Activity activity) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().cancelAllLocalPush(activity);
        }

        public static void UpdateAdPushStatus(Activity activity, boolean isShowToast, com.galvano.platform.message.model.PushStatus status, IJoypleResultCallback<com.galvano.platform.message.model.AdPushInfo> callback) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().updateAdPushStatus(activity, isShowToast, status, callback);
        }

        public static void UpdatePushStatus(String memberKey, com.galvano.platform.message.model.PushStatus status, IJoypleResultCallback<Void> callback) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().updatePushStatus(memberKey, status, callback);
        }

        public static void UpdatePushStatusWithLogout(String memberKey, IJoypleResultCallback<Void> callback) {
            com.galvano.platform.message.JoypleMessageService.GetInstance().updatePushStatusWithLogout(memberKey, callback);
        }
    }
}
