package com.galvano.platform.playgame;

import java.util.ArrayList;
import java.util.List;

/**
 *  A group of PC key mappings (e.g. "Move", "Menu") given to {@link JoypleGooglePlayGameService#setInputKeyMapping}
 */
public class GoogleInputGroup
{
	private final String mGroupName;
	private final List<Action> mActions = new ArrayList<>();

	public GoogleInputGroup(String groupName)
	{
		mGroupName = groupName;
	}

	/**
	 * @param actionName	label shown to the player
	 * @param actionId		unique id of the action
	 * @param keyCodes		android KeyEvent key codes that trigger it
	 */
	public GoogleInputGroup addAction(String actionName, int actionId, int... keyCodes)
	{
		List<Integer> keys = new ArrayList<>();
		for (int keyCode : keyCodes)
			keys.add(keyCode);
		mActions.add(new Action(actionName, actionId, keys));
		return this;
	}

	public String getGroupName() { return mGroupName; }

	public List<Action> getActions() { return mActions; }

	public static class Action
	{
		private final String mName;
		private final int mId;
		private final List<Integer> mKeyCodes;

		Action(String name, int id, List<Integer> keyCodes)
		{
			mName = name;
			mId = id;
			mKeyCodes = keyCodes;
		}

		public String getName() { return mName; }

		public int getId() { return mId; }

		public List<Integer> getKeyCodes() { return mKeyCodes; }
	}
}
