/*
 * Screen for reordering, editing and deleting the feeds kept in UserPreferences. A tapped row's
 * position is stored in the static CurrentState.currentEditingFeed, where -1 means no feed is
 * selected. The up, down, delete and modify actions all work on that index, save through
 * pref.saveState and refresh the list through layoutFeeds. The activity observes the preferences
 * so outside changes also refresh the list. Messages from Binding update the clock, the status
 * icons and the user, and doPoliciesCheck closes the screen for users whose policies lack
 * EDIT_FEED.
 */
package it.velreria.vimar.feedreader.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

/**
 * configurazione del feed reader
 *
 */
public class FeedReaderOrganizeActivity extends Binding implements Observer {

	/**
	 * Base context passed to pref.saveState on every save.
	 */
	private Context ctx;

	private static final String TAG = FeedReaderOrganizeActivity.class.getSimpleName();
	private AlertDialog alert;
	private AlertDialog del_alert;
	private Button del;
	private LinkedList<FeedProperties> feedlist;
	private ListView feedsListView;	
	private EditText titleToOrganize;
	private EditText urlToOrganize;
	private UserPreferences pref;
	/**
	 * Static, but rebuilt in every onCreate around that instance's date and clock TextViews.
	 */
	private static ClockData clock;
	private ImageButton organizeButton;
	private ImageButton addButton;
	private LinearLayout layout;
	private ImageButton up;
	private ImageButton down;
	private Button modifyButton;
	private static FeedReaderOrganizeActivity instance;

	private ImageView stateAbsent;
	private ImageView stateMute;
	private ImageView stateDoor;
	private ImageView stateSDcard;


	/**
	 * dichiara oggetti e mostra la activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before the ClockData is built further down, since that constructor receives
		// instance.
		instance = this;
		/* rende l'activity a pieno schermo */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ctx = getBaseContext();

		LayoutInflater inflater = getLayoutInflater();
		layout = (LinearLayout) inflater.inflate(R.layout.feed_reader_organize_activity, null);

		setContentView(layout);

		titleToOrganize = (EditText) layout.findViewById(R.id.titleToOrganize);
		urlToOrganize = (EditText) layout.findViewById(R.id.urlToOrganize);

		// Hides the keyboard for both fields, which are then disabled until a row is tapped, so
		// nothing can be typed before a feed is selected.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titleToOrganize.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		imm.hideSoftInputFromWindow(urlToOrganize.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

		titleToOrganize.setEnabled(false);
		urlToOrganize.setEnabled(false);

		up = (ImageButton) layout.findViewById(R.id.button_up);
		down = (ImageButton) layout.findViewById(R.id.button_down);
		del = (Button) layout.findViewById(R.id.button_del);
		modifyButton = (Button) layout.findViewById(R.id.modifyButton);

		// Within this activity, only a row click turns these buttons back on.
		disableButtons();

		TextView today = (TextView) layout.findViewById(R.id.date);
		TextView digitalClock = (TextView) layout.findViewById(R.id.digitalclock);

		pref = UserPreferences.getInstance();
		// Registering makes preference changes call update(); onDestroy removes the registration
		// so a finished activity is not notified.
		pref.addObserver(this);

		feedlist = pref.getFeedList();
		CurrentState.currentEditingFeed = -1;

		stateAbsent = (ImageView) layout.findViewById(R.id.icon_state_absent);
		stateMute = (ImageView) layout.findViewById(R.id.icon_state_mute);
		stateDoor = (ImageView) layout.findViewById(R.id.icon_state_door);
		stateSDcard = (ImageView) layout.findViewById(R.id.icon_state_sdcard);

		feedlist = pref.getFeedList();
		feedsListView = (ListView) layout.findViewById(R.id.editFeedsListView);
		// The adapter is created once here; later refreshes go through layoutFeeds.
		feedsListView.setAdapter(new EditFeedRowAdapter(this, R.layout.edit_feed_row, feedlist));

		feedsListView.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{

				// The tapped position becomes the shared index used by up, down, delete and
				// modify, and invalidateViews redraws every visible row after the change.
				CurrentState.currentEditingFeed = position;	
				FeedProperties f = (FeedProperties) feedsListView.getItemAtPosition(position);
				feedsListView.invalidateViews();
				if(f != null)
				{
					titleToOrganize.setText(f.getName());
					urlToOrganize.setText(f.getUrl());
				}
				titleToOrganize.setEnabled(true);
				urlToOrganize.setEnabled(true);
				enableButtons();
			}
		});

		clock = new ClockData(instance, digitalClock, today);
		// Fills the date and time at once instead of waiting for a time-change message.
		updateClock();
		/* Alert dialog che segnala che nome o url non sono stati inseriti */
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Shown by onModifyPressed when either field is empty; OK only dismisses it.
		builder.setMessage(R.string.msg_provide_name_and_url)
		.setCancelable(false)
		.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		alert = builder.create();

		/* Alert dialog per eliminare un feed */
		AlertDialog.Builder del_builder = new AlertDialog.Builder(this);
		del_builder.setMessage(R.string.msg_delete_question)
		.setCancelable(false)
		.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Everything below runs only if removeFeed reports success. If the removed row was
				// the last visible one, the index steps back by one so the click below targets an
				// existing row. For example, removing row 3 when 3 is the last visible position
				// gives index 2 and a click on row 2. That click runs onItemClick, which refills
				// the fields, after which they are cleared and the index is reset to -1.
				if(pref.removeFeed(CurrentState.currentEditingFeed)){
					if (CurrentState.currentEditingFeed == feedsListView.getLastVisiblePosition())
					{
						CurrentState.currentEditingFeed = CurrentState.currentEditingFeed -1;
					}

					feedsListView.invalidate();
					// Persists the removal before the adapter is notified.
					pref.saveState(ctx);
					layoutFeeds();
					feedsListView.performItemClick(feedsListView.getChildAt(CurrentState.currentEditingFeed), CurrentState.currentEditingFeed, CurrentState.currentEditingFeed);
					dialog.dismiss();
					
					titleToOrganize.setText("");
					titleToOrganize.setEnabled(false);
					titleToOrganize.clearFocus();
					urlToOrganize.setText("");
					urlToOrganize.setEnabled(false);
					urlToOrganize.clearFocus();
					CurrentState.currentEditingFeed = -1;
					
				}
			}

		})
		.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cancelling leaves the list and the selection unchanged.
				dialog.cancel();
			}
		});
		del_alert = del_builder.create();

		// Looked up before doPoliciesCheck, which sets their visibility.
		organizeButton = (ImageButton) findViewById(R.id.organizeButton);
		addButton = (ImageButton) findViewById(R.id.addButton);
		CurrentState.currentEditingFeed = -1;
		// Runs after the view lookups because it hides or shows views; when it calls finish(),
		// onCreate still continues to layoutFeeds.
		doPoliciesCheck();
		layoutFeeds();

	}

	public void enableButtons()
	{
		up.setEnabled(true);
		down.setEnabled(true);
		del.setEnabled(true);
		modifyButton.setEnabled(true);
	}

	public void disableButtons()
	{
		up.setEnabled(false);
		down.setEnabled(false);
		del.setEnabled(false);
		modifyButton.setEnabled(false);
	}


	/**
	 * se l'activity viene chiusa rimuove l'observer
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		pref.deleteObserver(this);
	}

	/**
	 * inizializza e carica la lista con i feed indicati nelle preferenze
	 */
	private void layoutFeeds() {

		// Re-reads the list from the preferences and tells the adapter to redraw.
		feedlist = pref.getFeedList();
		((ArrayAdapter<?>) feedsListView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * sposta un feed verso l'alto
	 * @param v view premuta
	 */
	public void onUpPressed(View v){
		// moveUp's return value becomes the new editing index, so repeated presses keep moving the
		// same feed. currentSelectedFeed drops by one unless that index is 0; for example, a
		// return of 1 lowers it by one, while a return of 0 leaves it as it is.
		CurrentState.currentEditingFeed = pref.moveUp(CurrentState.currentEditingFeed);
		if (CurrentState.currentEditingFeed!= 0)
			CurrentState.currentSelectedFeed -= 1;

		pref.saveState(ctx);
		layoutFeeds();

	}

	/**
	 * sposta un feed verso il basso
	 * @param v view premuta
	 */
	public void onDownPressed(View v){
		// Mirror of onUpPressed: currentSelectedFeed grows by one unless the new index is the last
		// one. With four feeds, a return of 3 leaves it unchanged.
		CurrentState.currentEditingFeed = pref.moveDown(CurrentState.currentEditingFeed);
		if (CurrentState.currentEditingFeed!=pref.getFeedList().size()-1)
			CurrentState.currentSelectedFeed += 1;

		pref.saveState(ctx);

		layoutFeeds();

	}

	/**
	 * chiede la cancellazione di un feed
	 * @param v view premuta
	 */
	public void onDeletePressed(View v){

		// The removal itself happens in the dialog's OK handler, which uses the current editing
		// index.
		del_alert.show();
	}
	
	/**
	 * modifica un feed già esistente
	 * @param v view premuta
	 */
	public void onModifyPressed(View v)
	{
		String urlS = urlToOrganize.getText().toString();
		String titleS = titleToOrganize.getText().toString();

		// The check compares with "" exactly, so text made only of spaces counts as filled.
		if (urlS.equals("")||titleS.equals("")){

			alert.show();

		} else {
			// Changes are made only when a row is selected; note that modifyFeed takes the url
			// before the title.
			if (CurrentState.currentEditingFeed>-1)
			{
			pref.modifyFeed(CurrentState.currentEditingFeed, urlS, titleS);
			pref.saveState(ctx);
			}
		}
		
		
		// Runs in every case, including after the empty-field warning, so the user must tap a row
		// again before the next edit.
		titleToOrganize.setText("");
		titleToOrganize.setEnabled(false);
		titleToOrganize.clearFocus();
		urlToOrganize.setText("");
		urlToOrganize.setEnabled(false);
		urlToOrganize.clearFocus();
		CurrentState.currentEditingFeed = -1;
		
	}
	

	/**
	 * termina e torna alla finestra del feed reader
	 * @param v view premuta
	 */
	public void onEndPressed(View v){
		// CurrentState is static and outlives the activity, so the selection is cleared before
		// leaving.
		CurrentState.currentEditingFeed = -1;
		finish();
	}

	/**
	 * toccando lo status bar del feed reader porta l'activity in background
	 * @param v view toccata
	 */
	public void onIconPressed(View v){
		// Sends the whole task to the background without finishing this activity.
		moveTaskToBack(true);
	}

	/**
	 * aggiorna l'activity
	 */
	public void update(Observable observable, Object data) {

		// Preferences may notify from any thread, so the list refresh, which touches the adapter,
		// is posted to the UI thread.
		this.runOnUiThread(new Runnable() {

			public void run() {
				layoutFeeds();

			}//run

		});//runOnUiThread

	}//update

	/**
	 * apre la finestra per l'inserimento di nuovi feed
	 * @param v view premuta
	 */
	public void onAddFeedPressed(View v){
		// This screen finishes after opening the editor, so leaving the editor does not return
		// here.
		Intent i = new Intent(this, FeedReaderEditActivity.class);
		startActivity(i);
		finish();

	}

	public void onHomePressed(View v){

		finish();
	}
	
	public void onSettingsPressed (View v){
		// Sends a broadcast with a custom action; no reply is handled here.
		Intent intent = new Intent ("it.velreria.vimar.action.ACTION_SETTINGS");
		sendBroadcast(intent);
	}

	public void doPoliciesCheck()
	{
		// wrapper, currentUser and currentUser_policies come from Binding. The policies are joined
		// into one "|"-separated string, and the check is a substring search for EDIT_FEED
		// anywhere in it.
		currentUser_policies = wrapper.getPermissionOfUserAsString(currentUser, 0, "|");
		Log.i(TAG, "currentUser_policies = " + currentUser_policies);
		Log.i("T", "permission: " + currentUser_policies.indexOf("EDIT_FEED"));
		if (currentUser_policies.indexOf("EDIT_FEED")>-1)
		{
			organizeButton.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.VISIBLE);
		}
		else
		{
			// Users without the permission get the buttons hidden and the activity closed.
			organizeButton.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			finish();
		}
	}


	public void updateStatusFlag()
	{
		// Posted through runOnUiThread so it can be called both from onResume and from
		// manageMessage.
		Runnable r = new Runnable() {
			public void run() {
				VimarCommonUtils.updateStatusIcons(FeedReaderOrganizeActivity.this, stateAbsent, stateMute, stateDoor, stateSDcard);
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
		super.onResume();
		// Refreshes icons and clock on every resume, since messages may have been missed while the
		// activity was paused.
		updateStatusFlag();
		updateClock();

	}

	/**
	 * aggiorna l'orologio
	 */
	public void updateClock() 
	{
		Runnable r = new Runnable() {
			public void run() {
				VimarCommonUtils.updateClock(clock);
			}
		};
		runOnUiThread(r);
	}

	/**
	 * riceve messaggi da Binding
	 */
	public void manageMessage(Message msg) {
		// 5 means the time changed, 2 means the user changed, 3 means a status
		// flag changed. Other codes are ignored.
		switch(msg.what)
		{
		case 5:
			
			Log.i(TAG,"TIME HAS CHANGED: "+msg.obj);
			updateClock();
			break;
		case 2:

			Log.i(TAG,"USER Received user changed: "+msg.arg1 + " USERNAME =" + msg.obj);

			Log.i(TAG,"CHANGE USER TO "+msg.arg1 + " USERNAME= " + msg.obj);
			// The user is re-read from wrapper. The next log still prints the policies from before
			// the recheck, because doPoliciesCheck, which refreshes them and may close the
			// activity, only runs later on the UI thread.
			currentUser = wrapper.getCurrentUser();
			Log.i(TAG, "CURRENT USER " + currentUser.getId() + " USERNAME= " + currentUser.getUsername());
			Log.i(TAG, "currentUser_policies = " + currentUser_policies);
			runOnUiThread(new Runnable() {

				public void run() {
					doPoliciesCheck();	
				}
			});
		break;
		case 3:
			Log.i(TAG,"FLAG Received from service: "+msg.obj);
			// Only the status icons are refreshed for this code.
			updateStatusFlag();
			Log.e("VIDEO ENTRY PHONE ", "OK DO MY WORK IN BG AND CONTINUE");
		break;
		}

	}

}
