/*
 * Edits the feed list held by the UserPreferences singleton. Tapping a row copies that feed's name
 * and URL into two text fields, and the add and delete buttons change the list and persist it with
 * saveState. The tapped row's index is kept in CurrentState.currentEditingFeed, -1 meaning none,
 * and each add, delete or exit resets it. Because this activity observes the preferences, every
 * change reloads the list through layoutFeeds on the UI thread. doPoliciesCheck finishes the
 * activity when the user's policies lack EDIT_FEED, both at creation and after a user-change
 * message.
 */
package it.velreria.vimar.feedreader.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.velreria.vimar.feedreader.R;
import it.velreria.vimar.feedreader.adapters.EditFeedRowAdapter;
import it.velreria.vimar.feedreader.beans.CurrentState;
import it.velreria.vimar.feedreader.beans.FeedProperties;
import it.velreria.vimar.feedreader.preferences.UserPreferences;
import it.velreria.vimar.lib.beans.ClockData;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.lib.services.Binding;

import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

public class FeedReaderEditActivity extends Binding implements Observer{
	private static FeedReaderEditActivity instance;

	private static final String TAG = FeedReaderEditActivity.class.getSimpleName();

	private EditText title;
	private EditText url;
	
	private LinearLayout layout;	


	private ListView feedsListView;

	private Context ctx;

	private LinkedList<FeedProperties> feedlist;

	private UserPreferences pref;

	/**
	 * Static and shared across instances; each onCreate replaces it with one bound to this
	 * screen's clock views.
	 */
	private static ClockData clock;

	private ImageView stateAbsent;
	private ImageView stateMute;
	private ImageView stateDoor;
	private ImageView stateSDcard;
	
	private ImageButton organizeButton;
	private ImageButton addButton;

	/**
	 * Built once in onCreate and shown again for every rejected add.
	 */
	private AlertDialog alert;
	
	private String tag = FeedReaderEditActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		/* Initialize the activity */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


		ctx = getBaseContext();

		layout = (LinearLayout) getLayoutInflater().inflate(R.layout.feed_reader_edit_activity, null);

		setContentView(layout);

		title = (EditText)layout.findViewById(R.id.titleToAdd);

		url = (EditText) layout.findViewById(R.id.url);

		TextView today = (TextView) layout.findViewById(R.id.date);
		TextView digitalClock = (TextView)layout.findViewById(R.id.digitalclock); 

		
		pref = UserPreferences.getInstance();
		feedlist = pref.getFeedList();
		pref.addObserver(this);

		stateAbsent = (ImageView) layout.findViewById(R.id.icon_state_absent);
		stateMute = (ImageView) layout.findViewById(R.id.icon_state_mute);
		stateDoor = (ImageView) layout.findViewById(R.id.icon_state_door);
		stateSDcard = (ImageView) layout.findViewById(R.id.icon_state_sdcard);

		feedlist = pref.getFeedList();

		feedsListView = (ListView)layout.findViewById(R.id.editFeedsListView);
		feedsListView.setAdapter(new EditFeedRowAdapter(FeedReaderEditActivity.this, R.layout.edit_feed_row, feedlist));
		feedsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(
					AdapterView<?> parent, 
					View view, 
					int position,
					long id) {	

				// Remembered for onDeleteFeedPressed, which removes the feed at this index.
				CurrentState.currentEditingFeed = position;
				FeedProperties f = (FeedProperties)feedsListView.getItemAtPosition(position);
				feedsListView.invalidateViews();

				//mettiamo i contenuti del selected item nei textedit
				if (f != null) {
					title.setText(f.getName());
					url.setText(f.getUrl());
				}
			}
		});
		
		clock = new ClockData(instance ,digitalClock, today);
		
		updateClock();

		//messaggio allert
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the message closes only through its OK button.
		builder.setMessage(R.string.msg_provide_name_and_url)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.dismiss();
			}
		});
		
		alert = builder.create();

		organizeButton = (ImageButton) findViewById(R.id.organizeButton);
		addButton = (ImageButton) findViewById(R.id.addButton);

		// Starts with no row chosen, so a delete pressed before any tap removes nothing.
		CurrentState.currentEditingFeed = -1;
		
		// May call finish() at once when the user lacks EDIT_FEED.
		doPoliciesCheck();
		
		layoutFeeds();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the singleton from notifying this destroyed activity.
		pref.deleteObserver(this);
	}

	/**
	 * Re-reads the list and tells the adapter to redraw after a preferences change.
	 */
	private void layoutFeeds() {

		feedlist = pref.getFeedList();

		((ArrayAdapter<?>) feedsListView.getAdapter()).notifyDataSetChanged();

	}

	/**
	 * Rejects an empty URL or title, or a value already in use. For example, with a feed named
	 * "News" saved, adding "News" with a new URL shows the alert, because the name matches.
	 * Otherwise the feed is added and saved.
	 */
	public void onAddPressed(View v) {
		String u = url.getText().toString();
		String t = title.getText().toString();
		
		//se non ho un nome o una url,
		//messaggio di errore!
		if(u.equals("") || t.equals("") || alreadyExistsValues(u, t)) {
			alert.show();
		} else {
			pref.addFeed(u, t);
			pref.saveState(ctx);
		}
		// Cleared even after a failed add, so a later delete needs a fresh row tap.
		CurrentState.currentEditingFeed = -1;
	}
	
	
	/**
	 * True when either the URL or the name equals that of any saved feed; the comparison is exact
	 * and case-sensitive.
	 */
	public boolean alreadyExistsValues(String u, String t){
		
		for (FeedProperties f : pref.getFeedList()) {
			if (f.getUrl().equals(u) || f.getName().equals(t))
				return true;
		}
		return false;
	}
	

	/**
	 * Deletes the feed whose row was clicked; with no row clicked removeFeed fails and nothing
	 * changes.
	 */
	public void onDeleteFeedPressed(View v) {
		Log.i(tag, "delete");
		if (pref.removeFeed(CurrentState.currentEditingFeed)) {
			pref.saveState(ctx);
			title.setText("");
			url.setText("");
		}
		CurrentState.currentEditingFeed = -1;
	}

	/**
	 * Drops the row selection before closing, since CurrentState outlives this activity.
	 */
	public void onEndPressed(View v) {
		CurrentState.currentEditingFeed = -1;
		finish();
	}

	@Override
	public void update(final Observable observable,final  Object data) {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				layoutFeeds();
			}
		});
	}

	/**
	 * Moves the whole task to the background rather than finishing.
	 */
	public void onIconPressed(View v) {
		moveTaskToBack(true);
	}


	public void onHomePressed(View v) {
		finish();
	}

	/**
	 * Opens the organize screen only when feeds exist, and closes this one so it is not left
	 * underneath.
	 */
	public void onOrganizeFeedPressed(View v) {
		if(!(feedsListView.getAdapter().isEmpty())) {
			Intent i = new Intent(this, FeedReaderOrganizeActivity.class);
			startActivity(i);
			finish();
		}
	}

	public void onSettingsPressed(View v) {
		Intent intent = new Intent("it.velreria.vimar.action.ACTION_SETTINGS");
		sendBroadcast(intent);
	}

	/**
	 * Same "|" joined policy string as in the reader screen. A string without EDIT_FEED hides both
	 * buttons and also closes this screen.
	 */
	public void doPoliciesCheck() {

		currentUser_policies = wrapper.getPermissionOfUserAsString(currentUser, 0, "|");
		Log.i(TAG, "currentUser_policies = "+currentUser_policies);

		Log.i("T", "permission: "+currentUser_policies.indexOf("EDIT_FEED"));
		
		if(currentUser_policies.indexOf("EDIT_FEED") > -1 ) {
			organizeButton.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.VISIBLE);
		}
		else {
			organizeButton.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			finish();
		}
	}
	
	/**
	 * Posted to the UI thread since manageMessage calls it too and the icons are views.
	 */
	public void updateStatusFlag() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				VimarCommonUtils.updateStatusIcons(FeedReaderEditActivity.this, stateAbsent, stateMute, stateDoor, stateSDcard);
			}
		};
		runOnUiThread(r);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Brings status icons and clock up to date after the pause.
		super.onResume();
		updateStatusFlag();
		updateClock();
	}

	public void updateClock() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				VimarCommonUtils.updateClock(clock);
			}
		};
		runOnUiThread(r);
	}

	/**
	 * Code 2 reloads the user and re-checks permissions, 3 refreshes the status icons, and 5
	 * refreshes the clock. Other codes are ignored.
	 */
	@Override
	public void manageMessage(Message msg) {
		switch (msg.what) { 

		case 2:

			Log.i(TAG, "USER Received user changed: "+msg.arg1+" USERNAME ="+msg.obj);
			Log.i(TAG, "CHANGE USER TO "+msg.arg1+" USERNAME= "+msg.obj);


			// Only currentUser is refreshed here. The policies string is rebuilt by
			// doPoliciesCheck below, which may finish this screen for the new user.
			currentUser = wrapper.getCurrentUser();

			Log.i(TAG, "CURRENT USER "+currentUser.getId()+" USERNAME= "+currentUser.getUsername());
			Log.i(TAG, "currentUser_policies = "+currentUser_policies);

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					doPoliciesCheck(); 

				}
			});

			break;

		case 3:

			Log.i(TAG, "FLAG Received from service: "+msg.obj);

			updateStatusFlag();

			Log.e("VIDEO ENTRY PHONE ", "OK DO MY WORK IN BG AND CONTINUE");

			break;

		case 5:

			Log.i(TAG, "TIME HAS CHANGED: "+msg.obj);

			updateClock();
			break;
		}


	}
}
