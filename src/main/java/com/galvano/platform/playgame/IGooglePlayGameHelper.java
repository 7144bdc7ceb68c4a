/*
 * Declares the Google Play Games operations a helper must provide: sign-in state and flows, a
 * server auth code, leaderboards, achievements, scores and PC key mapping. Most of them answer
 * through an IJoypleResultCallback typed by their result. isLoginIn answers directly, and
 * submitScore and setInputKeyMapping return nothing at all.
 */
package com.galvano.platform.playgame;

import android.app.Activity;

import com.galvano.platform.common.core.IJoypleResultCallback;

import java.util.List;

/**
 *  Google Play Games helper, loaded by name by {@link JoypleGooglePlayGameService}
 */
public interface IGooglePlayGameHelper
{
	void init(Activity activity, IJoypleResultCallback<Void> callback);

	boolean isLoginIn();

	void logIn(Activity activity, IJoypleResultCallback<Void> callback);

	void autoLogIn(Activity activity, IJoypleResultCallback<Void> callback);

	void logOut(IJoypleResultCallback<Void> callback);

	/**
	 * The callback's Boolean carries the sign-in state as the Play Games service reports it,
	 * unlike isLoginIn, which answers at once.
	 */
	void requestLoginStateByPGS(IJoypleResultCallback<Boolean> callback);

	void reqeustServerAuthCode(IJoypleResultCallback<String> callback);

	void showLeaderBoardById(Activity activity, String leaderboardId, IJoypleResultCallback<Void> callback);

	void showAchievements(Activity activity, IJoypleResultCallback<Void> callback);

	void reportProgress(Activity activity, String achievementId, double percentage, IJoypleResultCallback<Void> callback);

	/**
	 * With no callback, the caller never learns whether the score was accepted.
	 */
	void submitScore(Activity activity, long score, String leaderboardId);

	/**
	 * Each group is a GoogleInputGroup built through addAction, so its actions already carry their
	 * key codes.
	 */
	void setInputKeyMapping(Activity activity, List<GoogleInputGroup> groups);
}
