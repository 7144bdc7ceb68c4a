/*
 * Wraps Play Games v2 sign-in, the server auth code, leaderboards, achievements and PC input
 * mapping behind IGooglePlayGameHelper, through one shared instance. Methods that receive an
 * Activity keep it weakly in mActivity, so requestLoginStateByPGS and reqeustServerAuthCode, which
 * take none, use the last one given. Both fail with "no activity" when none was given or it has
 * been collected. mbIsLogin is written by init and by the login tasks, cleared by logOut and only
 * read by isLoginIn. init is expected first, because it initializes the SDK and reads the server
 * client id that reqeustServerAuthCode needs.
 */
package com.galvano.platform.idp.google.play;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.playgame.GoogleInputGroup;
import com.galvano.platform.playgame.IGooglePlayGameHelper;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.play.games.inputmapping.Input;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputControls;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup;
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;
import com.google.android.libraries.play.games.inputmapping.datamodel.MouseSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *  Google Play Games Services (v2) helper, loaded by name by JoypleGooglePlayGameService.
 *  The server auth code is asked for the game's web-application client id, the manifest meta-data
 *  {@value #SERVER_CLIENT_ID_KEY}.
 */
public class GooglePlayGameService implements IGooglePlayGameHelper
{
	private static final String TAG = JoypleUtil.GetClassTagName(GooglePlayGameService.class);
	/**
	 * readServerClientId reads this meta-data key, and reqeustServerAuthCode names it in its
	 * failure message when the value is empty.
	 */
	private static final String SERVER_CLIENT_ID_KEY = "com.galvano.platform.google_server_client_id";
	/**
	 * These request codes go to startActivityForResult for the achievements and leaderboard
	 * screens; nothing in this class reads their results.
	 */
	private static final int RC_ACHIEVEMENT_UI = 9003;
	private static final int RC_LEADERBOARD_UI = 9004;
	/**
	 * ERROR_LOGIN_FAILED is used only by the login paths in onLoginTask; ERROR_PLAY_GAMES is used
	 * by every other Play Games failure.
	 */
	private static final int ERROR_LOGIN_FAILED = -517;
	private static final int ERROR_PLAY_GAMES = -518;

	/**
	 * Built eagerly when the class loads, so getInstance always returns this same object.
	 */
	private static final GooglePlayGameService INSTANCE = new GooglePlayGameService();

	/**
	 * Held weakly so a finished activity can still be collected; it starts empty so that get()
	 * returns null before any call.
	 */
	private WeakReference<Activity> mActivity = new WeakReference<>(null);
	/**
	 * Null until init runs, and still null or empty if the meta-data lacks the key.
	 */
	private String mServerClientId;
	private boolean mbIsLogin = false;

	public static GooglePlayGameService getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void init(Activity activity, final IJoypleResultCallback<Void> callback)
	{
		mActivity = new WeakReference<>(activity);
		// The SDK has to be initialized before any PlayGames client is used here.
		PlayGamesSdk.initialize(activity.getApplicationContext());
		mServerClientId = readServerClientId(activity);
		// Play Games v2 signs the player in by itself at start: take over that state.
		PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(task -> {
			// A failed check reports the task's error and leaves mbIsLogin as it was.
			if (!task.isSuccessful()) {
				callback.onResult(failResult(ERROR_PLAY_GAMES, task));
				return;
			}
			// A player who is not signed in still gets a success result; only mbIsLogin shows
			// false.
			mbIsLogin = task.getResult().isAuthenticated();
			JoypleLogger.d(TAG + "init : login %s", mbIsLogin);
			callback.onResult(JoypleResult.GetSuccessResult());
		});
	}

	@Override
	public boolean isLoginIn()
	{
		return mbIsLogin;
	}

	@Override
	public void logIn(Activity activity, IJoypleResultCallback<Void> callback)
	{
		mActivity = new WeakReference<>(activity);
		// signIn asks for a manual sign-in, while autoLogIn below only checks the current state;
		// both end in onLoginTask.
		onLoginTask(PlayGames.getGamesSignInClient(activity).signIn(), callback);
	}

	@Override
	public void autoLogIn(Activity activity, IJoypleResultCallback<Void> callback)
	{
		mActivity = new WeakReference<>(activity);
		onLoginTask(PlayGames.getGamesSignInClient(activity).isAuthenticated(), callback);
	}

	@Override
	public void logOut(IJoypleResultCallback<Void> callback)
	{
		// Play Games v2 has no sign-out: the game drops the login on its side.
		mbIsLogin = false;
		// send tolerates a null callback here.
		send(callback, JoypleResult.GetSuccessResult());
	}

	@Override
	public void requestLoginStateByPGS(final IJoypleResultCallback<Boolean> callback)
	{
		Activity activity = mActivity.get();
		if (activity == null) {
			callback.onResult(JoypleResult.GetFailResult(ERROR_PLAY_GAMES, "no activity"));
			return;
		}
		// The boolean travels inside a success result, so a signed-out player gives success with
		// false; mbIsLogin is not updated here.
		PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(task ->
				callback.onResult(task.isSuccessful() ? JoypleResult.GetSuccessResult(task.getResult().isAuthenticated())
						: failResult(ERROR_PLAY_GAMES, task)));
	}

	@Override
	public void reqeustServerAuthCode(final IJoypleResultCallback<String> callback)
	{
		Activity activity = mActivity.get();
		// An empty or null client id fails before Play Games is called, and the message names
		// whichever piece is missing.
		if (activity == null || ObjectUtils.isEmpty(mServerClientId)) {
			callback.onResult(JoypleResult.GetFailResult(ERROR_PLAY_GAMES, activity == null ? "no activity" : "no " + SERVER_CLIENT_ID_KEY));
			return;
		}
		// false asks not to force a refresh token; the task's result is the auth code string
		// handed back on success.
		PlayGames.getGamesSignInClient(activity).requestServerSideAccess(mServerClientId, false).addOnCompleteListener(task ->
				callback.onResult(task.isSuccessful() ? JoypleResult.GetSuccessResult(task.getResult()) : failResult(ERROR_PLAY_GAMES, task)));
	}

	@Override
	public void showLeaderBoardById(final Activity activity, String leaderboardId, final IJoypleResultCallback<Void> callback)
	{
		mActivity = new WeakReference<>(activity);
		// The screen is started from the activity passed in, not from mActivity, once the intent
		// task completes.
		PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(leaderboardId)
				.addOnCompleteListener(task -> startIntent(activity, task, RC_LEADERBOARD_UI, callback));
	}

	@Override
	public void showAchievements(final Activity activity, final IJoypleResultCallback<Void> callback)
	{
		mActivity = new WeakReference<>(activity);
		PlayGames.getAchievementsClient(activity).getAchievementsIntent()
				.addOnCompleteListener(task -> startIntent(activity, task, RC_ACHIEVEMENT_UI, callback));
	}

	/** The percentage becomes the steps of an incremental achievement; 100% unlocks a standard one. */
	@Override
	public void reportProgress(Activity activity, final String achievementId, final double percentage, final IJoypleResultCallback<Void> callback)
	{
		mActivity = new WeakReference<>(activity);
		// The same client loads the achievements and then sends the report.
		final AchievementsClient client = PlayGames.getAchievementsClient(activity);
		// false lets the load use cached data instead of forcing a reload from the server.
		client.load(false).addOnCompleteListener(task -> {
			if (!task.isSuccessful()) {
				send(callback, failResult(ERROR_PLAY_GAMES, task));
				return;
			}
			// -1 marks "not found", since real achievement types are zero or more.
			int type = -1;
			int totalSteps = 0;
			AchievementBuffer buffer = task.getResult().get();
			// The loop does not stop at a match, so if an id appeared twice the last entry would
			// win.
			for (Achievement achievement : buffer) {
				if (achievement.getAchievementId().equals(achievementId)) {
					type = achievement.getType();
					totalSteps = type == Achievement.TYPE_INCREMENTAL ? achievement.getTotalSteps() : 0;
				}
			}
			// The buffer is released before any report, which is why type and totalSteps are
			// copied out of it first.
			buffer.release();

			Task<?> report = null;
			if (type < 0) {
				send(callback, JoypleResult.GetFailResult(ERROR_PLAY_GAMES, "no achievement " + achievementId));
				return;
			} else if (type == Achievement.TYPE_INCREMENTAL) {
				// Percentages above 100 are capped. For example, with 50 total steps, 37% gives
				// round(18.5) = 19 steps and 150% gives 50 steps.
				int steps = (int) Math.round(totalSteps * Math.min(percentage, 100.0) / 100.0);
				// When the percentage is too small to make one step (0.9% of 50 rounds to 0),
				// nothing is sent and the callback still hears success.
				if (steps > 0)
					report = client.setStepsImmediate(achievementId, steps);
			} else if (percentage >= 100.0) {
				report = client.unlockImmediate(achievementId);
			}
			JoypleLogger.d(TAG + "reportProgress : %s %s%%", achievementId, percentage);
			if (report == null) {
				send(callback, JoypleResult.GetSuccessResult());
				return;
			}
			// The callback's result now follows the outcome of the report task.
			report.addOnCompleteListener(reported -> send(callback,
					reported.isSuccessful() ? JoypleResult.GetSuccessResult() : failResult(ERROR_PLAY_GAMES, reported)));
		});
	}

	@Override
	public void submitScore(Activity activity, long score, String leaderboardId)
	{
		mActivity = new WeakReference<>(activity);
		JoypleLogger.d(TAG + "submitScore : %s %d", leaderboardId, score);
		// Nothing checks or returns the outcome of the submission.
		PlayGames.getLeaderboardsClient(activity).submitScore(leaderboardId, score);
	}

	/** The groups become the input map that Google Play Games on PC shows and remaps. */
	@Override
	public void setInputKeyMapping(Activity activity, List<GoogleInputGroup> groups)
	{
		// Each GoogleInputGroup becomes an InputGroup whose actions bind the action's key codes
		// and no mouse buttons.
		List<InputGroup> inputGroups = new ArrayList<>();
		for (GoogleInputGroup group : groups) {
			List<InputAction> actions = new ArrayList<>();
			for (GoogleInputGroup.Action action : group.getActions())
				actions.add(InputAction.create(action.getName(), action.getId(), InputControls.create(action.getKeyCodes(), new ArrayList<>())));
			inputGroups.add(InputGroup.create(group.getGroupName(), actions));
		}
		// Both mouse settings are off.
		final InputMap inputMap = InputMap.create(inputGroups, MouseSettings.create(false, false));
		// The provider returns the map built here each time the input mapping client asks for it;
		// later calls replace the provider.
		Input.getInputMappingClient(activity).setInputMappingProvider(() -> inputMap);
	}

	private void onLoginTask(Task<AuthenticationResult> task, final IJoypleResultCallback<Void> callback)
	{
		task.addOnCompleteListener(done -> {
			// The flag is overwritten on every login attempt, so a failed attempt clears an
			// earlier true.
			mbIsLogin = done.isSuccessful() && done.getResult().isAuthenticated();
			JoypleLogger.d(TAG + "login : %s", mbIsLogin);
			// A task that succeeded without authenticating gets a fixed message; a failed task
			// passes on its exception message.
			if (mbIsLogin)
				send(callback, JoypleResult.GetSuccessResult());
			else
				send(callback, done.isSuccessful() ? JoypleResult.GetFailResult(ERROR_LOGIN_FAILED, "Google Play Games login failed") : failResult(ERROR_LOGIN_FAILED, done));
		});
	}

	/**
	 * Success here means the screen was launched, not that the player closed it.
	 */
	private static void startIntent(Activity activity, Task<Intent> task, int requestCode, IJoypleResultCallback<Void> callback)
	{
		if (!task.isSuccessful()) {
			send(callback, failResult(ERROR_PLAY_GAMES, task));
			return;
		}
		try {
			activity.startActivityForResult(task.getResult(), requestCode);
			send(callback, JoypleResult.GetSuccessResult());
		} catch (ActivityNotFoundException e) {
			send(callback, JoypleResult.GetFailResult(ERROR_PLAY_GAMES, e.getMessage()));
		}
	}

	private static String readServerClientId(Context context)
	{
		return JoypleGameInfoManager.GetMetaData(context).getString(SERVER_CLIENT_ID_KEY);
	}

	private static <T> JoypleResult<T> failResult(int errorCode, Task<?> task)
	{
		// A task can finish with no exception, for example when it was cancelled; that case gets a
		// generic message.
		Exception e = task.getException();
		return JoypleResult.GetFailResult(errorCode, e == null ? "Google Play Games failed" : e.getMessage());
	}

	private static <T> void send(IJoypleResultCallback<T> callback, JoypleResult<T> result)
	{
		// init, requestLoginStateByPGS and reqeustServerAuthCode call their callback directly, so
		// those three need a non-null one.
		if (callback != null)
			callback.onResult(result);
	}
}
