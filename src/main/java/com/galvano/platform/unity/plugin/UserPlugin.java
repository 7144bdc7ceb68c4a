/*
 * Static entry points that Unity-side code calls with a callbackId; each forwards to the matching
 * Joyple.User call and, when the result arrives, wraps it in a UnitySendObject tagged with that
 * same callbackId and sends it with SendUnityMessage. The callbackId is what lets the receiver
 * match a reply to its request, so every reply carries it, including the one sent when the
 * character JSON cannot be parsed. Replies are built in two ways: CreateDefaultSendObjectBuilder
 * takes status and error fields from the JoypleResult, while the friend and search methods set
 * status 1 or 0, error code, message and log tag by hand. GetJoypleLocalUser alone returns its
 * answer directly instead of through a message.
 */
package com.galvano.platform.unity.plugin;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.model.JoypleFriends;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleUsers;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.unity.UnityCommon;
import com.galvano.platform.unity.UnitySendObject;
import com.galvano.platform.user.JoypleGameCharacter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getActivity comes from UnityCommon and supplies the Activity passed to every Joyple.User request
 * here except the character delete.
 */
public class UserPlugin extends UnityCommon {
    private static final String TAG = JoypleUtil.GetClassTagName(UserPlugin.class);

    /**
     * Answers synchronously from Joyple.User.GetProfile rather than by message, so callers must
     * handle a null return instead of an empty JSON object.
     */
    public static String GetJoypleLocalUser() {
        JoypleLogger.v(TAG +"GetJoypleLocalUser ()");
        final JoypleProfile profile = Joyple.User.GetProfile();
        // Whatever ObjectUtils.isEmpty treats as empty is reported as null, not as a serialized
        // empty profile.
        if(ObjectUtils.isEmpty(profile)) {
            return null;
        }
        return profile.getInnerJSONObject().toString();
    }

    public static void RequestProfile(String callbackId) {
        JoypleLogger.v(TAG +"RequestProfile ( callbackId : %s )", callbackId);
        Joyple.User.RequestProfile(getActivity(), new IJoypleResultCallback<JoypleProfile>() {
            @Override
            public void onResult(JoypleResult<JoypleProfile> result) {
                // The default builder takes status and error fields from the result, and response
                // data is attached only when the result is a success.
                UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RequestProfile(callbackId)", result);
                if (result.isSuccess()) {
                    // A success whose content is null is still sent, with null response data, so
                    // the receiver cannot rely on data being present.
                    builder.responseData(result.getContent() != null ? result.getContent().getInnerJSONObject() : null);
                }
                builder.build().SendUnityMessage();
            }
        });
    }

    public static void ReqeustUpdateGameCharacter(String callbackId, String jsonData) {
        JoypleLogger.v(TAG +"ReqeustUpdateGameCharacter ( callbackId : %s, jsonData : %s )", callbackId, jsonData);

        try {
            // Missing keys do not fail here: optString gives an empty string and optInt gives 0,
            // so {"character_id":"c1","level":12} yields empty name, job and extra_info and level
            // 12. Only text that is not a JSON object reaches the catch below.
            final JSONObject jsonObject = new JSONObject(jsonData);
            final String characterId = jsonObject.optString("character_id");
            final String serverId = jsonObject.optString("server_id");
            final String name = jsonObject.optString("name");
            final String job = jsonObject.optString("job");
            final int level = jsonObject.optInt("level");
            final String extraInfo = jsonObject.optString("extra_info");
            // The fields are copied into a JoypleGameCharacter whose keys match the parameters
            // that JoypleUserService later posts to the server.
            final JoypleGameCharacter character = new JoypleGameCharacter(characterId, serverId, name, job, level);
            character.setExtraInfo(extraInfo);

            Joyple.User.ReqeustUpdateGameCharacter(getActivity(), character, new IJoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> result) {
                    UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "ReqeustUpdateGameCharacter(callbackId, jsonData)", result).build().SendUnityMessage();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure still answers the same callbackId, with fail code -611 and the
            // parser's message, so the caller is not left waiting.
            UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "ReqeustUpdateGameCharacter(callbackId, jsonData)",
                    JoypleResult.GetFailResult(-611, e.getMessage()))
                    .build().SendUnityMessage();
        }
    }

    public static void ReqeustDeleteGameCharacter(String callbackId, String characterId) {
        JoypleLogger.v(TAG +"RequestProfile ( callbackId : %s, characterId : %s )", callbackId, characterId);
        // Only the character id is forwarded; this call takes no Activity.
        Joyple.User.ReqeustDeleteGameCharacter(characterId, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "ReqeustDeleteGameCharacter(callbackId, characterId)", result).build().SendUnityMessage();
            }
        });
    }

    public static void RequestFriends(String callbackId) {
        JoypleLogger.v(TAG +"RequestFriends ( callbackId : %s )", callbackId);
        Joyple.User.RequestFriends(getActivity(), new IJoypleResultCallback<JoypleFriends>() {
            @Override
            public void onResult(JoypleResult<JoypleFriends> result) {
                // Status is 1 on success and 0 otherwise; response data comes from the content
                // whenever it is non-null, even on failure, and the error code and message are
                // copied as they are.
                final UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, result.isSuccess() ? 1 : 0)
                        .methodName("RequestFriends(callbackId)")
                        .responseData(result.getContent() != null ? result.getContent().getInnerJSONObject() : null)
                        .errorCode(result.getErrorCode()).errorMessage(result.getErrorMessage()).logTag(TAG);

                builder.build().SendUnityMessage();
            }
        });
    }

    public static void RequestRecommendFriends(String callbackId) {
        JoypleLogger.v(TAG +"RequestRecommendFriends ( callbackId : %s )", callbackId);
        // Issues the same Joyple.User.RequestFriends call as RequestFriends and differs only in
        // the methodName label on the reply.
        Joyple.User.RequestFriends(getActivity(), new IJoypleResultCallback<JoypleFriends>() {
            @Override
            public void onResult(JoypleResult<JoypleFriends> result) {
                final UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, result.isSuccess() ? 1 : 0)
                        .methodName("RequestRecommendFriends(callbackId)")
                        .responseData(result.getContent() != null ? result.getContent().getInnerJSONObject() : null)
                        .errorCode(result.getErrorCode()).errorMessage(result.getErrorMessage()).logTag(TAG);

                builder.build().SendUnityMessage();
            }
        });
    }

    public static void ReqeustAddFriend(String callbackId, int userKey) {
        JoypleLogger.v(TAG +"ReqeustAddFriend ( callbackId : %s, userKey : %d )", callbackId, userKey);
        Joyple.User.RequestAddFriends(getActivity(), userKey, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                // The result carries Void, so the reply holds only status and error fields, with
                // no response data.
                final UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, result.isSuccess() ? 1 : 0)
                        .methodName("ReqeustAddFriend(callbackId, userKey)")
                        .errorCode(result.getErrorCode()).errorMessage(result.getErrorMessage()).logTag(TAG);

                builder.build().SendUnityMessage();
            }
        });
    }

    public static void RequestUpdateFriendStatus(String callbackId, int friendUserKey, int status) {
        JoypleLogger.v(TAG +"RequestUpdateFriendStatus ( callbackId : %s, f_userKey : %d, status : %d )", callbackId, friendUserKey, status);
        // friendUserKey and status are forwarded unchanged as ints.
        Joyple.User.RequestUpdateFriendsStatus(getActivity(), friendUserKey, status, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                final UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, result.isSuccess() ? 1 : 0)
                        .methodName("RequestUpdateFriendStatus(callbackId, f_userKey, status)")
                        .errorCode(result.getErrorCode()).errorMessage(result.getErrorMessage()).logTag(TAG);

                builder.build().SendUnityMessage();
            }
        });
    }

    public static void RequestSearchUsers(String callbackId, String nickName) {
        JoypleLogger.v(TAG +"RequestSearchUsers ( callbackId : %s, nickName : %s )", callbackId, nickName);
        Joyple.User.RequestSearchedUsers(getActivity(), nickName, new IJoypleResultCallback<JoypleUsers>() {
            @Override
            public void onResult(JoypleResult<JoypleUsers> result) {
                // The found users are sent as JSON when content is present.
                final UnitySendObject.Builder builder = new UnitySendObject.Builder(callbackId, result.isSuccess() ? 1 : 0)
                        .methodName("RequestSearchUsers(callbackId, nickName)")
                        .responseData(result.getContent() != null ? result.getContent().getInnerJSONObject() : null)
                        .errorCode(result.getErrorCode()).errorMessage(result.getErrorMessage()).logTag(TAG);

                builder.build().SendUnityMessage();
            }
        });
    }
}
