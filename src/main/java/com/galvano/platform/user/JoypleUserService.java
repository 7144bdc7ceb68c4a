/*
 * Account-side user operations: reading the locally stored profile, fetching and storing a fresh
 * profile, keeping the current game character in sync with the server, and friend and user-search
 * calls. Every network call is built with JoypleHttpRequest.Builder and sent with JoypleHttpCall;
 * the response goes to a ServerResponseHandler, or to ServerResponseHandlerWithJoypleObject when
 * it must be parsed into a model class, and is then reported through an IJoypleResultCallback. Two
 * pieces of shared state tie the methods together: the profile held by JoypleData, which
 * requestProfileWithScope writes and getProfile, saveIsGuest, saveEmail and
 * isNeedUpdateGameCharacter read, and the current character in JoypleGameInfoManager, which the
 * update and delete paths set or clear.
 */
package com.galvano.platform.user;

import android.app.Activity;
import android.content.Context;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.JoypleFriends;
import com.galvano.platform.account.model.JoypleGame;
import com.galvano.platform.account.model.JoypleGameCharacterInfo;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.JoypleUsers;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.ServerResponseHandlerWithJoypleObject;
import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.message.JoypleMessageService;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Joyple User Service 관련 기능 모음.
 */
public class JoypleUserService {
    /**
     * Prefix joined to each method name to form the label passed to the response handlers.
     */
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleUserService.class);

    /**
     * The instance is created lazily when the holder class is first loaded, and the JVM's
     * class-initialization guarantees make that happen once even with concurrent callers.
     */
    public static JoypleUserService GetInstance() {
        return JoypleUserService.JoypleUserImplHolder.INSTANCE;
    }

    private static final class JoypleUserImplHolder {
        static final JoypleUserService INSTANCE = new JoypleUserService();
    }

    /**
     * 로컬에 저장된 프로파일 가져오기.
     * @return 로컬에 저장된 프로파일. 프로파일을 갱신하려면 requestProfile을 사용.
     */
    public JoypleProfile getProfile() {
        return JoypleData.getInstance().getProfile();
    }

    /**
     * 로컬에 저장된 프로파일의 유저 정보 가져오기.
     * @return 로컬에 저장된 유저 정보. 프로파일이 없으면 null. 프로파일을 갱신하려면 requestProfile을 사용.
     */
    public JoypleUser getLocalUser() {
        // getProfile is read twice, so a profile replaced between the two reads would be the one
        // whose user info is returned.
        if (ObjectUtils.isEmpty(getProfile())) {
            return null;
        }
        return getProfile().getUserInfo();
    }

    /**
     * 유저 프로파일 정보 요청.
     * 서버에서 유저 프로파일를 요청하면 유저 프로파일를 로컬에 저장함.
     * @param activity Context.
     * @param callback JoypleResult(JoypleProfile)
     *
     */
    public void requestProfile(Activity activity, IJoypleResultCallback<JoypleProfile> callback) {
        // The scope is a comma-separated list of profile sections sent as one query parameter; the
        // server response for these sections is what gets stored locally.
        requestProfileWithScope(activity, "user_info,services,devices,games,grade,user_grades,ad_information_policy,pcc_info", callback);
    }

    /**
     * Ordering: the analytics property is set first, then the caller is answered, then the
     * character becomes current in both branches below, and the POST is sent only when
     * isNeedUpdateGameCharacter finds a difference from the current or stored character.
     */
    public void reqeustUpdateGameCharacter(Context context, JoypleGameCharacter character, IJoypleResultCallback<Void> callback) {
        sendFifebaseAnalytics(context, character);

        // The caller is answered right away; the server update runs without a callback.
        callback.onResult(JoypleResult.GetSuccessResult());

        // No server change is needed, so the character is only recorded as current and nothing is
        // sent.
        if(!isNeedUpdateGameCharacter(character)) {
            final JoypleGameInfoManager gameInfoManager = JoypleGameInfoManager.GetInstance();
            gameInfoManager.setCurGameCharacterInfo(character);
            return;
        }

        final JoypleGameInfoManager gameInfoManager = JoypleGameInfoManager.GetInstance();
        gameInfoManager.setCurGameCharacterInfo(character);

        // Uses AUTHORIZATION request type with a JSON body; the parameter names match the keys
        // that UserPlugin reads from Unity's JSON.
        final JoypleHttpRequest httpRequest = new JoypleHttpRequest.Builder(JoypleAccountAPI.UPDATE_GAME_CHARACTER_INFO_URI)
                .method(HttpMethod.POST)
                .reqeustType(HttpRequestType.AUTHORIZATION)
                .contentType(HttpContentType.JSON)
                .addParameter("character_id", character.getCharacterId())
                .addParameter("server_id", character.getServerId())
                .addParameter("name", character.getName())
                .addParameter("job", character.getJob())
                .addParameter("level", character.getLevel())
                .addParameter("extra_info", character.getExtraInfo())
                .build();

        // The handler receives a null callback because the caller has already been given a success
        // result.
        JoypleHttpCall.call(httpRequest, new ServerResponseHandler(TAG+"reqeustUpdateGameCharacter", null));
    }

    public void reqeustDeleteGameCharacter(String characterId, IJoypleResultCallback<Void> callback) {
        final JoypleHttpRequest httpRequest = new JoypleHttpRequest.Builder(JoypleAccountAPI.DELETE_GAME_CHARACTER_INFO_URI)
                .method(HttpMethod.POST)
                .reqeustType(HttpRequestType.API)
                .addParameter("character_id", characterId)
                .build();

        // Only on success is local state touched: the current character is cleared when its id
        // equals the deleted one, so a later update of that id is compared against no current
        // character.
        JoypleHttpCall.call(httpRequest, new ServerResponseHandler(TAG+"reqeustDeleteGameCharacter", result -> {
            if(result.isSuccess()) {
                final JoypleGameCharacter curCharacter = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();
                if (curCharacter != null
                        && curCharacter.getCharacterId().equals(characterId)
                        ) {
                    JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(null);
                }
                callback.onResult(JoypleResult.GetSuccessResult());
            } else {
                // Failures are passed on as a fail result built from the server result, and the
                // current character is left unchanged.
                callback.onResult(JoypleResult.GetFailResult(result));
            }
        }));
    }

    public void requestFriends(IJoypleResultCallback<JoypleFriends> callback) {
        final JoypleHttpRequest httpRequest = new JoypleHttpRequest.Builder(JoypleAccountAPI.FRIENDS_URI)
                .method(HttpMethod.GET)
                .reqeustType(HttpRequestType.API)
                .build();

        // The handler parses the response body into JoypleFriends before handing it to the
        // callback.
        JoypleHttpCall.call(httpRequest, new ServerResponseHandlerWithJoypleObject<JoypleFriends>(TAG+"requestFriends", callback, JoypleFriends.class));
    }

    public void requestAddFriends(int userKey, IJoypleResultCallback<Void> callback) {
        final JoypleHttpRequest httpRequest = new JoypleHttpRequest.Builder(JoypleAccountAPI.ADD_FRIENDS_URI)
                .method(HttpMethod.POST)
                .reqeustType(HttpRequestType.API)
                .addParameter("f_userkey", userKey)
                .build();

        // On success the server content is discarded and the caller gets an empty success result;
        // on failure the server result is wrapped with GetFailResult.
        JoypleHttpCall.call(httpRequest, new ServerResponseHandler(TAG+"requestAddFriends", result -> {
            if(!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            callback.onResult(JoypleResult.GetSuccessResult());
        }));
    }
    public void requestUpdateFriendsStatus(int friendUserKey, int status, IJoypleResultCallback<Void> callback) {
        // Same shape as requestAddFriends, adding the status as f_status next to the friend's key.
        final JoypleHttpRequest httpRequest = new JoypleHttpRequest.Builder(JoypleAccountAPI.UPDATE_FRIENDS_STATUS_URI)
                .method(HttpMethod.POST)
                .reqeustType(HttpRequestType.API)
                .addParameter("f_userkey", friendUserKey)
                .addParameter("f_status", status)
                .build();
        JoypleHttpCall.call(httpRequest, new ServerResponseHandler(TAG+"requestUpdateFriendsStatus", result -> {
            if(!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            callback.onResult(JoypleResult.GetSuccessResult());
        }));
    }

    public void requestSearchedUsers(String nickName, IJoypleResultCallback<JoypleUsers> callback) {
        final JoypleHttpRequest httpRequest = new JoypleHttpRequest.Builder(JoypleAccountAPI.SEARCH_FRIENDS_URI)
                .method(HttpMethod.GET)
                .reqeustType(HttpRequestType.API)
                .addParameter("nickname", nickName)
                .build();

        // The nickname is sent as a GET query parameter and the response is parsed into
        // JoypleUsers.
        JoypleHttpCall.call(httpRequest, new ServerResponseHandlerWithJoypleObject<JoypleUsers>(TAG+"requestSearchedUsers", callback, JoypleUsers.class));
    }

    public void requestInvitedUserCount(IJoypleResultCallback<JSONObject> callback) {
        final JoypleHttpRequest httpRequest = new JoypleHttpRequest.Builder(JoypleAccountAPI.INVITED_USER_COUNT)
                .method(HttpMethod.POST)
                .reqeustType(HttpRequestType.API)
                .build();

        // The response goes to the callback as a raw JSONObject, with no model parsing.
        JoypleHttpCall.call(httpRequest, new ServerResponseHandler(TAG + "requestInvitedUserCount", callback));
    }

    private void requestProfileWithScope(Activity activity, String scope, final IJoypleResultCallback<JoypleProfile> callback) {
        // The progress indicator is shown before the request and hidden first thing in the
        // response handler, so it is cleared on both success and failure.
        JoypleLoadingManager.GetInstance().showProgress(activity);

        final JoypleHttpRequest httpRequest = new JoypleHttpRequest.Builder(JoypleAccountAPI.PROFILE_URI)
                .method(HttpMethod.GET)
                .reqeustType(HttpRequestType.API)
                .addParameter("scope", scope)
                .addParameter("udid", DeviceUtilsManager.GetInstance().getDeviceId())
                .build();


        JoypleHttpCall.call(httpRequest, new ServerResponseHandlerWithJoypleObject<JoypleProfile>(TAG+"requestProfileWithScope", result -> {
            JoypleLoadingManager.GetInstance().hideProgress(activity);

            if(result.isSuccess()) {
                // The profile must be stored before saveIsGuest and saveEmail run, because those
                // two read it back from JoypleData rather than from the result.
                JoypleData.getInstance().castAndStoreJoypleObject(result.getContent());

                saveIsGuest(activity);
                saveEmail(activity);

                final String userKey = Profile.getLoginUserKey();
                // Ad id setup and push-token registration run only when a login user key exists;
                // the push registration passes a null callback, so its outcome is not reported
                // here.
                if(ObjectUtils.isEmpty(userKey) == false) {
                    JoypleGameInfoManager.GetInstance().settingGoogleAdid(userKey);
                    JoypleMessageService.GetInstance().requestRegisterPushToken(activity, userKey, null);
                }
            }

            // The caller receives the original result whether or not it succeeded.
            callback.onResult(result);

        }, JoypleProfile.class));
    }

    /**
     * No profile or no service list counts as not a guest. With services [guest connected, joyple
     * not connected] the flag stays true; adding a connected joyple service makes it false, and an
     * empty list leaves it true because the loop never runs.
     */
    private void saveIsGuest(Context context) {
        final JoypleProfile profile = JoypleData.getInstance().getProfile();
        if (profile == null) {
            JoypleSharedPreferenceManager.setIsGuest(context, false);
            return;
        }
        final List<JoypleService> list = profile.getServices();
        if (list == null) {
            JoypleSharedPreferenceManager.setIsGuest(context, false);
            return;
        }

        // Guest unless some connected service is not a guest service.
        boolean isGuest = true;
        for (int i=0; i<list.size(); i++) {
            if (list.get(i).isConnected() == 1 && !list.get(i).getServiceType().equals("guest")) {
                isGuest = false;
                break;
            }
        }
        JoypleSharedPreferenceManager.setIsGuest(context, isGuest);
    }

    /**
     * Stores the service id of each joyple service as the login email, whether or not it is
     * connected; with several the last one wins, and nothing is cleared when none is found.
     */
    private void saveEmail(Context context) {
        final JoypleProfile profile = JoypleData.getInstance().getProfile();
        if (profile == null) {
            return;
        }
        final List<JoypleService> list = profile.getServices();
        if (list == null) {
            return;
        }
        for (JoypleService service : list) {
            if(service.getServiceType().equals("joyple")) {
                JoypleSharedPreferenceManager.setLoginEmail(context, service.getServiceId());
            }
        }
    }

    /**
     * Returns false when the new character equals the current one or the stored server copy, and
     * true when there is no profile, no game matching the current game code, no character list, or
     * a difference.
     */
    private boolean isNeedUpdateGameCharacter(JoypleGameCharacter newCharacter) {
        final JoypleGameCharacter curCharacter = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();

        if (newCharacter.isEqulCharacter(curCharacter)) {
            return false;
        }

        final JoypleProfile profile = getProfile();
        if (profile == null) {
            return true;
        }

        JoypleGame game = null;
        final Iterator<JoypleGame> iterator = profile.getGames().iterator();
        while(iterator.hasNext()) {
            game = iterator.next();

            // game is reset to null at the end of each non-matching pass, so after the loop it is
            // non-null only when the game code matched; an empty game list also leaves it null.
            if(game.getGameCode() == JoypleGameInfoManager.GetInstance().getGameCode()) {
                break;
            }

            game = null;
        }
        if (game == null) {
            return true;
        }
        if (game.getGameCharacterInfos() == null) {
            return true;
        }

        JoypleGameCharacterInfo beforeCharacterInfo = null;
        final Iterator<JoypleGameCharacterInfo> characterInfoIterator = game.getGameCharacterInfos().iterator();
        while (characterInfoIterator.hasNext()) {
            final JoypleGameCharacterInfo temp = characterInfoIterator.next();
            // Looks up the stored entry with the same character id; when none exists,
            // beforeCharacterInfo stays null and that null is what gets compared below.
            if (temp.getCharacterId().equals(newCharacter.getCharacterId())) {
                beforeCharacterInfo = temp;
                break;
            }
        }

        if (newCharacter.isEqulCharacter(beforeCharacterInfo)) {
            // Matching the server copy means no POST is needed, but the character is still
            // recorded as current here.
            JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(newCharacter);
            return false;
        }

        return true;
    }

    private void sendFifebaseAnalytics(Context context, JoypleGameCharacter character) {
        // Firebase Analytics is optional, so it is reached through reflection.
        try {
            Class<?> firebaseAnalyticsClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");

            Method getInstanceMethod = firebaseAnalyticsClass.getDeclaredMethod("getInstance", android.content.Context.class);
            Object firebaseAnalytics = getInstanceMethod.invoke(null, context);

            Method setUserPropertyMethod = firebaseAnalyticsClass.getDeclaredMethod("setUserProperty", String.class, String.class);

            // Sets two user properties: the key from JoypleGameInfoManager and the character id
            // being updated.
            setUserPropertyMethod.invoke(firebaseAnalytics, "userkey", JoypleGameInfoManager.GetInstance().getFirebaseAnalyticsUserKey());

            setUserPropertyMethod.invoke(firebaseAnalytics, "game_character_id", character.getCharacterId());
        } catch (Exception e) {
            // Any failure, including the class being absent, is logged at debug level and
            // swallowed, so the character update continues without analytics.
            JoypleLogger.d(e.getMessage());
        }
    }
}
