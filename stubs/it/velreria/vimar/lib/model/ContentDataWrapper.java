/*
 * Stand-in for the platform library's ContentDataWrapper (the platform library and its user data
 * cannot be had). The platform's data is played by one SharedPreferences store, STORE, that a
 * run or a test writes: the current user (KEY_USER_ID, KEY_USERNAME, KEY_PERMISSIONS, a string
 * set of permission names) and the status flags (read by VimarCommonUtils). With nothing stored
 * the user is user 0 with no permissions.
 */
package it.velreria.vimar.lib.model;

import android.content.Context;
import android.content.SharedPreferences;

import it.velreria.vimar.lib.beans.User;

import java.util.HashSet;

public class ContentDataWrapper {

	public static final String STORE = "vimar_platform";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PERMISSIONS = "permissions";

	private SharedPreferences store;

	public ContentDataWrapper(Context context) {
		store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}

	public User getCurrentUser() {
		return new User(store.getInt(KEY_USER_ID, 0), store.getString(KEY_USERNAME, ""),
				store.getStringSet(KEY_PERMISSIONS, new HashSet<String>()));
	}

	/**
	 * @param user the user whose permissions are given
	 * @param type the platform's kind of permission list; the stand-in has only one and ignores it
	 * @param separator put between two permission names
	 * @return the user's permission names joined by the separator, "" for none
	 */
	public String getPermissionOfUserAsString(User user, int type, String separator) {
		return String.join(separator, user.getPermissions());
	}

}
