/*
 * Stand-in for the platform library's Binding (the platform library and its service cannot be
 * had). It plays the service's side for a screen: in onCreate it sets up the wrapper and the
 * current user, and while the screen exists it turns broadcasts into the service's messages for
 * manageMessage:
 *   2 (user changed, arg1 = user id, obj = user name) on ACTION_USER_CHANGED,
 *   3 (status flag, obj = the flag's name, extra EXTRA_FLAG) on ACTION_STATUS_FLAG,
 *   5 (time changed, obj = the broadcast's action) on the system's time tick and time changed.
 */
package it.velreria.vimar.lib.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;

import it.velreria.vimar.lib.beans.User;
import it.velreria.vimar.lib.model.ContentDataWrapper;

public abstract class Binding extends Activity {

	public static final String ACTION_USER_CHANGED = "it.velreria.vimar.action.USER_CHANGED";
	public static final String ACTION_STATUS_FLAG = "it.velreria.vimar.action.STATUS_FLAG";
	public static final String EXTRA_FLAG = "flag";

	protected ContentDataWrapper wrapper;
	protected User currentUser;
	protected String currentUser_policies = "";

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = Message.obtain();
			String action = intent.getAction();
			if (ACTION_USER_CHANGED.equals(action)) {
				User user = wrapper.getCurrentUser();
				msg.what = 2;
				msg.arg1 = user.getId();
				msg.obj = user.getUsername();
			} else if (ACTION_STATUS_FLAG.equals(action)) {
				msg.what = 3;
				msg.obj = intent.getStringExtra(EXTRA_FLAG);
			} else {
				msg.what = 5;
				msg.obj = action;
			}
			manageMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wrapper = new ContentDataWrapper(this);
		currentUser = wrapper.getCurrentUser();
		IntentFilter filter = new IntentFilter(ACTION_USER_CHANGED);
		filter.addAction(ACTION_STATUS_FLAG);
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Receives the platform service's messages.
	 */
	public abstract void manageMessage(Message msg);

}
