package com.galvano.platform.playgame;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import java.lang.reflect.Method;
import java.util.List;

/**
 *  Google Play 매니저 서비스 클래스
 */
public class JoypleGooglePlayGameService
{
	/**
	 * The helper is loaded by name through reflection in init, so this class needs no compile-time
	 * link to it; if the class is missing, each call reports failure -516 instead of crashing.
	 */
	private static final String GOOGLE_PLAY_GAME_HELPER_PATH = "com.galvano.platform.idp.google.play.GooglePlayGameService";

	private IGooglePlayGameHelper mGooglePlayGameHelper;
	/**
	 * This is set only from the helper's init result, so a failed init leaves it false and the
	 * next call tries init again.
	 */
	private boolean mbIsInit = false;
	
	/**
	 * The holder class creates the single instance on first use, and JVM class initialisation
	 * ensures it is created only once.
	 */
	public static JoypleGooglePlayGameService GetInstance()
	{
		return JoypleGooglePlayGameServiceHolder.INSTANCE;
	}

	/**
	 * Get Google Play login status
	 * @return google play login status
	 */
	public boolean isLoginIn()
	{
		boolean bResult = false;
		// This never triggers init, so it returns false until some other call has initialised the
		// helper successfully.
		if(mGooglePlayGameHelper != null && mbIsInit)
		{
			bResult = mGooglePlayGameHelper.isLoginIn();
		}

		return bResult;
	}

	/**
	 *  call google palygame login
	 *
	 *  Tips : if you want to login with current account, use {@link #autoLogIn(Activity, IJoypleResultCallback)} function
	 *
	 * @param activity				activity instance
	 * @param joypleResultCallback	login result callback
	 */
	public void logIn(final Activity activity, final IJoypleResultCallback<Void> joypleResultCallback)
	{
		// Every operation runs init first and reaches the helper only on success, so the helper is
		// non-null at that point.
		init(activity, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult result) {
				if(!result.isSuccess()) {
					// The callback must be non-null here; autoLogIn and logOut accept a null
					// callback.
					joypleResultCallback.onResult(result);
					return;
				}

				mGooglePlayGameHelper.logIn(activity, joypleResultCallback);
			}
		});

	}

	/**
	 *  call google playgame login with current Account
	 *
	 * @param activity				activity instance
	 * @param joypleResultCallback	login result callback
	 */
	public void autoLogIn(final Activity activity, final IJoypleResultCallback<Void> joypleResultCallback) {

		init(activity, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult result) {
				if(!result.isSuccess()) {
					if(joypleResultCallback != null)
						joypleResultCallback.onResult(result);
					return;
				}

				mGooglePlayGameHelper.autoLogIn(activity, joypleResultCallback);
			}
		});
	}

	/**
	 *  call google playgame logout
	 *  cancel the current login
	 *
	 * @param activity				activity instance
	 * @param joypleResultCallback	logout result callback
	 */
	public void logOut(final Activity activity, final IJoypleResultCallback<Void> joypleResultCallback) {
		init(activity, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult result) {
				if(!result.isSuccess()) {
					if(joypleResultCallback != null)
						joypleResultCallback.onResult(result);
					return;
				}

				mGooglePlayGameHelper.logOut(joypleResultCallback);
			}
		});
	}

	/**
	 * request Google Login state by Google Play Basic Service
	 *
	 * @param activity				activity instance
	 * @param joypleResultCallback	result callback
	 */
	public void requestLoginStateByPGS(final Activity activity, final IJoypleResultCallback<Boolean> joypleResultCallback)
	{
		init(activity, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult result) {

				if(!result.isSuccess()) {
					// The failure is rewrapped with GetFailResult so it fits the Boolean-typed
					// callback.
					joypleResultCallback.onResult(JoypleResult.GetFailResult(result));
					return;
				}

				mGooglePlayGameHelper.requestLoginStateByPGS(joypleResultCallback);
			}
		});
	}

	/**
	 *  you can get server auth code,
	 *
	 *  Tips : for Google Play Service-Side Access, you must set your Web-Application ClientId at Joyple Console.
	 *  And you must set ClientId at Android Application at Google Play Console. ( https://play.google.com/apps/publish/ )
	 *  For detail informatio<a href="https://developers.google.com/games/services/android/signin?hl=ko">https://developers.google.com/games/services/android/signin?hl=ko</a>
	 *
	 *
	 * @param activity				activity instance
	 * @param joypleResultCallback	result callback
	 */
	public void reqeustServerAuthCode(final Activity activity, final IJoypleResultCallback<String> joypleResultCallback)
	{
		init(activity, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult result) {

				if(!result.isSuccess()) {
					joypleResultCallback.onResult(JoypleResult.GetFailResult(result));
					return;
				}

				mGooglePlayGameHelper.reqeustServerAuthCode(joypleResultCallback);
			}
		});
	}

	/**
	 *  show leaderboard information by google play service
	 *
	 * @param activity				activity instance
	 * @param leaderboardId			leaderboard id
	 * @param joypleResultCallback	result callback
	 */
	public void showLeaderboardByUI(final Activity activity, final String leaderboardId, final IJoypleResultCallback<Void> joypleResultCallback)
	{
		init(activity, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult result) {

				if(!result.isSuccess()) {
					joypleResultCallback.onResult(result);
					return;
				}

				mGooglePlayGameHelper.showLeaderBoardById(activity, leaderboardId, joypleResultCallback);
			}
		});
	}

	/**
	 *  show achievement informatio by google play service
	 *
	 * @param activity				activity instance
	 * @param joypleResultCallback	result callback
	 */
	public void showAchievementsByUI(final Activity activity, final IJoypleResultCallback<Void> joypleResultCallback)
	{
		init(activity, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult result) {

				if(!result.isSuccess()) {
					joypleResultCallback.onResult(result);
					return;
				}

				mGooglePlayGameHelper.showAchievements(activity, joypleResultCallback);
			}
		});
	}

	/**
	 *  report achievement progress.
	 * @param activity			activity instance
	 * @param achivementId		achievement id
	 * @param percentage		achievement percentage
	 * @param callback			result callback
	 */
	public void reportProgress(final Activity activity, final String achivementId, final double percentage, final IJoypleResultCallback<Void> callback)
	{
		init(activity, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult result) {

				if(!result.isSuccess()) {
					callback.onResult(result);
					return;
				}

				mGooglePlayGameHelper.reportProgress(activity, achivementId, percentage, callback);
			}
		});

	}

	/**
	 *  report score for leaderboard
	 * @param activity		activity instance
	 * @param sec			record information
	 * @param boardId		leaderboard id
	 */
	public void reportScore(final Activity activity, final long sec, final String boardId)
	{
		init(activity, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult result) {

				if(!result.isSuccess()) {
					// There is no callback here, so an init failure drops the score with no report
					// to the caller.
					return;
				}

				mGooglePlayGameHelper.submitScore(activity, sec, boardId);
			}
		});
	}

	/**
	 *  Check Google Play Game Platform platform on Google PC
	 * @param context 	application context
	 * @return 			Google Play Game Platform is on Google PC
	 */
	public boolean isGooglePC(final Context context)
	{
		PackageManager pm = context.getPackageManager();
		// This is queried on every call and the answer is not cached.
		return pm.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
	}

	/**
	 *  PC에 대한 키맵핑 설정을 셋팅힌다.
	 *  PC 버젼의 경우에만 키맵핑 설정가능
	 * @param activity activity instance
	 * @param groups keymapping list
	 */
	public void setInputKeyMapping(final Activity activity, final List<GoogleInputGroup> groups)
	{
		// On devices without this feature, the key mapping is ignored with no error.
		if(!isGooglePC(activity)) {
			return;
		}

		init(activity, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult result) {
				// There is no callback here, so an init failure drops the mapping with no report.
				if(!result.isSuccess()) {
					return;
				}

				mGooglePlayGameHelper.setInputKeyMapping(activity, groups);
			}
		});
	}

	/**
	 *  Initialize Google Play Game
	 * @param activity				activity instance
	 * @param joypleResultCallback	result callback
	 *
	 */
	private void init(final Activity activity, final IJoypleResultCallback<Void> joypleResultCallback)
	{
		// After a successful init, callers get success at once and the helper is not initialised
		// again.
		if(mbIsInit) {
			joypleResultCallback.onResult(JoypleResult.GetSuccessResult());
			return;
		}

		try
		{
			Class serviceClass 	= Class.forName(GOOGLE_PLAY_GAME_HELPER_PATH);
			// getMethod finds only a public no-argument getInstance, and invoke(null) works only
			// if it is static.
			Method instanceMathod= serviceClass.getMethod("getInstance");

			// If the returned object does not implement IGooglePlayGameHelper, the cast throws and
			// is reported as the same -516 below.
			mGooglePlayGameHelper = (IGooglePlayGameHelper)instanceMathod.invoke(null);
			if(mGooglePlayGameHelper == null)
			{
				joypleResultCallback.onResult(JoypleResult.GetFailResult(-516, "Not Found JoypleGooglePlay.jar!"));
				return;
			}

			mGooglePlayGameHelper.init(activity, new IJoypleResultCallback<Void>() {
				@Override
				public void onResult(JoypleResult result) {

					// The flag follows the helper's own result, so it becomes true only after the
					// asynchronous init succeeds.
					mbIsInit = result.isSuccess();
					joypleResultCallback.onResult(result);
				}
			});
		}
		catch (Exception e)
		{
			// Any reflection failure (missing class, missing method, wrong type) ends in the same
			// -516 result.
			e.printStackTrace();
			joypleResultCallback.onResult(JoypleResult.GetFailResult(-516, "Not Found JoypleGooglePlay.jar!"));
		}
	}

	private static final class JoypleGooglePlayGameServiceHolder
	{
		static final JoypleGooglePlayGameService INSTANCE = new JoypleGooglePlayGameService();
	}
}
