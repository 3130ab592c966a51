/*
 * Stand-in for the platform library's VimarCommonUtils (the platform library cannot be had): the
 * clock and the status icons that every screen shows. The status flags are read from the
 * platform store of ContentDataWrapper (boolean keys FLAG_ABSENT, FLAG_MUTE, FLAG_DOOR); the SD
 * card icon follows the real external storage state.
 */
package it.velreria.vimar.lib.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import it.velreria.vimar.lib.beans.ClockData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VimarCommonUtils {

	public static final String FLAG_ABSENT = "absent";
	public static final String FLAG_MUTE = "mute";
	public static final String FLAG_DOOR = "door";

	/**
	 * Shows the current time (HH:mm) and date in the views of the clock.
	 */
	public static void updateClock(ClockData clock) {
		Date now = new Date();
		clock.getClock().setText(new SimpleDateFormat("HH:mm").format(now));
		clock.getDate().setText(DateFormat.getDateInstance(DateFormat.FULL).format(now));
	}

	/**
	 * Shows each status icon whose flag is set and hides the others. The SD card icon shows
	 * while external storage is mounted.
	 */
	public static void updateStatusIcons(Activity activity, ImageView absent, ImageView mute,
			ImageView door, ImageView sdcard) {
		SharedPreferences store = activity.getSharedPreferences(ContentDataWrapper.STORE,
				Context.MODE_PRIVATE);
		show(absent, store.getBoolean(FLAG_ABSENT, false));
		show(mute, store.getBoolean(FLAG_MUTE, false));
		show(door, store.getBoolean(FLAG_DOOR, false));
		show(sdcard, Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
	}

	private static void show(ImageView icon, boolean shown) {
		icon.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

}
