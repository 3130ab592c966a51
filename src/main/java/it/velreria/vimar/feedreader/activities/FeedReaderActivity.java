/*
 * Shows a two-pane news reader: the configured feeds, the items of the selected feed, and the
 * selected item's title, date, text and image, with a clock and status icons. Tapping a feed
 * (performFeedClick) records it in CurrentState, clears the items and detail pane, and starts a
 * FeedDownloader for its URL. layoutItems fills the item list from a Feed and selects one item,
 * and performItemClick fills the detail pane and starts an ImageDownloader. The feed list comes
 * from the UserPreferences singleton, which this activity observes, so any change reloads the list
 * and the selected feed. CurrentState holds the selected feed and item indexes shared by these
 * methods, with -1 meaning none, and manageMessage refreshes the user's permissions, the status
 * icons or the clock.
 */
package it.velreria.vimar.feedreader.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.velreria.vimar.feedreader.R;
import it.velreria.vimar.feedreader.adapters.FeedRowAdapter;
import it.velreria.vimar.feedreader.adapters.ItemRowAdapter;
import it.velreria.vimar.feedreader.beans.CurrentState;
import it.velreria.vimar.feedreader.beans.Feed;
import it.velreria.vimar.feedreader.beans.FeedItem;
import it.velreria.vimar.feedreader.beans.FeedProperties;
import it.velreria.vimar.feedreader.preferences.UserPreferences;
import it.velreria.vimar.feedreader.tasks.FeedDownloader;
import it.velreria.vimar.feedreader.tasks.ImageDownloader;
import it.velreria.vimar.lib.beans.ClockData;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.lib.services.Binding;

import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class FeedReaderActivity extends Binding implements Observer{

	/**
	 * Set to the newest instance in onCreate and passed to ClockData together with the two clock
	 * views.
	 */
	private static FeedReaderActivity instance;

	private static final String TAG = FeedReaderActivity.class.getSimpleName();

	public Button lastFeedClicked;
	public Button lastTitleClicked;

	/**
	 * Backing list of the items pane. Each time it is replaced by a new Vector, a new
	 * ItemRowAdapter is built over it, because the old adapter still points at the previous
	 * Vector.
	 */
	private Vector<FeedItem> feeditems = new Vector<FeedItem>();

	private ListView feedsListView;
	private ListView itemsListView;
	private LinearLayout feedc;
	private TextView feedcontent;
	private ImageView imageEncl;
	private TextView title;
	private TextView pubDate;
	public ProgressBar progbar;

	private LayoutInflater inflater;
	private LinearLayout layout;

	/**
	 * Static, so all instances share one ClockData. Each onCreate replaces it, and updateClock
	 * refreshes the one built last.
	 */
	private static ClockData clock;

	private ImageView stateAbsent;
	private ImageView stateMute;
	private ImageView stateDoor;
	private ImageView stateSDcard;

	private UserPreferences pref;
	private LinkedList<FeedProperties> feedlist;

	/**
	 * Base context kept static for getContext(). It stays null until the first onCreate runs.
	 */
	public static Context ctx;
	private ImageButton organizeButton;
	private ImageButton addButton;

	private boolean haspolicy = false;
	private int REQUEST_CODE = 1000;

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		inflater = getLayoutInflater();

		layout = (LinearLayout) inflater.inflate(R.layout.feed_reader_main_activity, null);

		setContentView(layout);

		ctx = getBaseContext();

		feedc = (LinearLayout) layout.findViewById(R.id.feed_details);

		title = (TextView) layout.findViewById(R.id.title);
		pubDate = (TextView) layout.findViewById(R.id.pub_date);
		feedcontent = (TextView) layout.findViewById(R.id.content);
		imageEncl = (ImageView) layout.findViewById(R.id.imageView);
		
		progbar = (ProgressBar) layout.findViewById(R.id.progressBar);

		
		TextView today = (TextView) layout.findViewById(R.id.date);
		TextView digitalClock = (TextView)layout.findViewById(R.id.digitalclock);

		// The singleton is observed so later preference changes reach update(). restoreState loads
		// the saved feeds from ctx before getFeedList reads them below.
		pref = UserPreferences.getInstance();
		pref.addObserver(this);
		pref.restoreState(ctx);
		
		stateAbsent = (ImageView) layout.findViewById(R.id.icon_state_absent);
		stateMute = (ImageView) layout.findViewById(R.id.icon_state_mute);
		stateDoor = (ImageView) layout.findViewById(R.id.icon_state_door);
		stateSDcard = (ImageView) layout.findViewById(R.id.icon_state_sdcard);

		// questa deve arrivare prima del doPoliciesCheck
		wrapper = new ContentDataWrapper(this);

		feedlist = pref.getFeedList();

		feedsListView = (ListView)layout.findViewById(R.id.feedsListView);
		// The adapter is built over the list taken from preferences, so row positions match
		// indexes in feedlist.
		feedsListView.setAdapter(new FeedRowAdapter(this, R.layout.feed_row, feedlist));
		feedsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				performFeedClick(position);
			}
		});
		itemsListView = (ListView) layout.findViewById(R.id.feedItemsListView);
		itemsListView.setAdapter(new ItemRowAdapter(this, R.layout.item_row, feeditems));
		itemsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				performItemClick(position);

			}
		});

		// Needs both clock TextViews, so it is built only after the layout is inflated.
		clock = new ClockData(instance ,digitalClock, today);

		updateClock();

		organizeButton = (ImageButton) findViewById(R.id.organizeButton);
		addButton = (ImageButton) findViewById(R.id.addButton);

		// Needs wrapper and both buttons, so it runs after they are set.
		doPoliciesCheck();

		// Opens the first feed only when there is one, since performFeedClick reads the row at the
		// given position.
		if(!(feedsListView.getAdapter().isEmpty()))
			performFeedClick(0);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the singleton, which otherwise keeps this destroyed activity as an
		// observer and calls update() on it.
		pref.deleteObserver(this);
	}

	public void performFeedClick(final int position) {
		// A newly chosen feed has no chosen item; -1 makes layoutItems fall back to item 0 once
		// items arrive.
		CurrentState.currentSelectedFeed = position;
		CurrentState.currentSelectedItem = -1;

		// Empties the items pane at once, so the previous feed's items are not shown while the
		// download runs.
		feeditems = new Vector<FeedItem>(); 
		itemsListView.setAdapter(new ItemRowAdapter(this, R.layout.item_row, feeditems));
		itemsListView.invalidateViews();

		initFeedContent();

		// position must be a valid row of the feeds adapter.
		FeedProperties selectedFeed = (FeedProperties)feedsListView.getItemAtPosition(position);

		feedsListView.invalidateViews();

		Log.d(TAG, "selected FEED = " + selectedFeed.getName() + " :: " + selectedFeed.getUrl());

		/* call the logic to download the news */

		new FeedDownloader(this).execute(new String[] {selectedFeed.getUrl()});
	}

	/**
	 * Re-reads the feed list after a preferences change and reloads the selected feed. A negative
	 * selection, or one past the end of a shortened list, becomes 0, and nothing is reloaded when
	 * the list is empty.
	 */
	private void layoutFeeds() {

		feedlist = pref.getFeedList();

		((ArrayAdapter<?>) feedsListView.getAdapter()).notifyDataSetChanged();

		if(feedlist.size() > 0){
			if(CurrentState.currentSelectedFeed < 0 || CurrentState.currentSelectedFeed >= feedlist.size())
				CurrentState.currentSelectedFeed = 0;
			performFeedClick(CurrentState.currentSelectedFeed);
		}
	}

	/**
	 * A null feed shows an empty list. Otherwise the remembered item is selected, or item 0 when
	 * the selection is negative or past the end of the new items.
	 */
	public void layoutItems(Feed feed) {

		if(feed != null)
			feeditems = feed.getItems();
		else
			feeditems = new Vector<FeedItem>();

		itemsListView.setAdapter(new ItemRowAdapter(this, R.layout.item_row, feeditems));

		if(feeditems.size() > 0){
			if(CurrentState.currentSelectedItem < 0 || CurrentState.currentSelectedItem >= feeditems.size())
				CurrentState.currentSelectedItem = 0;
			performItemClick(CurrentState.currentSelectedItem);
			itemsListView.invalidateViews();
		}
	}

	/**
	 * Reloads the selected feed. A negative feed or item selection becomes 0, and the item shown
	 * before the refresh is remembered so it can be matched by URL.
	 */
	public void onRefreshFeedPressed(View v) {
		initFeedContent();

		feedsListView.invalidateViews();
		itemsListView.invalidateViews();

		if(feedlist.size() > 0){
			if(CurrentState.currentSelectedFeed < 0)
				CurrentState.currentSelectedFeed = 0;
			if(CurrentState.currentSelectedItem < 0)
				CurrentState.currentSelectedItem = 0;


			// Taken before feeditems is replaced below. It stays null when the list was empty.
			FeedItem feedItem=null;
			if(feeditems.size() != 0) 
				feedItem = feeditems.get(CurrentState.currentSelectedItem);
			
			feeditems = new Vector<FeedItem>(); 
			itemsListView.setAdapter(new ItemRowAdapter(this, R.layout.item_row, feeditems));
			itemsListView.invalidateViews();

			initFeedContent();

			// currentSelectedFeed is at least 0 here, and the list is non-empty per the check
			// above.
			FeedProperties selectedFeed = (FeedProperties)feedsListView.getItemAtPosition(CurrentState.currentSelectedFeed);

			feedsListView.invalidateViews();

			Log.d(TAG, "selected FEED = " + selectedFeed.getName() + " :: " + selectedFeed.getUrl());

			/* call the logic to download the news */

			new FeedDownloader(this).execute(new String[] {selectedFeed.getUrl()});
			
			// Compares the remembered item's URL with each entry of feeditems and shows every
			// match through performItemClick.
			for(int idx=0; idx < feeditems.size(); idx++){
				if(feedItem.getUrl().equals(feeditems.get(idx).getUrl()))
					performItemClick(idx);
			}
		}
		feedsListView.invalidateViews();
		itemsListView.invalidateViews();
	}

	/**
	 * Records the index, clears the detail pane, starts loading the item's enclosure image into
	 * imageEncl, and then fills title, date and text. position must be a valid row of the items
	 * adapter.
	 */
	public void performItemClick(int position) {

		CurrentState.currentSelectedItem = position;

		final FeedItem selectedItem = (FeedItem)itemsListView.getItemAtPosition(position);

		itemsListView.invalidateViews();

		Log.d(TAG, "selected ITEM = " + selectedItem.getTitle());

		// Clears the previous image first, so it does not stay on screen while the new one
		// downloads.
		initFeedContent();
		new ImageDownloader(this, imageEncl).execute(new String[] {selectedItem.getImageEncl()});
		title.setText(selectedItem.getTitle());
		pubDate.setText(selectedItem.getPublicationDate());
		feedcontent.setText(selectedItem.getDescription());

	}

	public void onAddFeedPressed(View v) {
		Intent i = new Intent (this, FeedReaderEditActivity.class);
		startActivity(i);	
	}


	/**
	 * Opens the organize screen only when there is at least one feed to organize.
	 */
	public void onOrganizeFeedPressed(View v) {
		if(!(feedsListView.getAdapter().isEmpty())) {
			Intent i = new Intent(this, FeedReaderOrganizeActivity.class);
			startActivity(i);
		}
	}

	@Override
	public void update(Observable observable, Object data){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				layoutFeeds();	
			}
		});
	}
	/**
	 * Blanks the detail pane: title, date, text and image.
	 */
	private void initFeedContent(){
		title.setText("");
		pubDate.setText("");
		feedcontent.setText("");
		imageEncl.setImageBitmap(null);
	}

	/**
	 * Returns the context saved by the last onCreate, or null before any.
	 */
	public static Context getContext(){
		return ctx;
	}

	
	public void onSettingsPressed(View v) {
		Intent intent = new Intent("it.velreria.vimar.action.ACTION_SETTINGS");
		sendBroadcast(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.w(TAG, "ACTIVITY RESULT");
		
		return;
	}

	public void onIconPressed(View v) {
		// Sends the whole task to the background instead of finishing this activity.
		moveTaskToBack(true);
	}

	/**
	 * Posted to the UI thread because manageMessage also calls it and updateStatusIcons changes
	 * ImageViews.
	 */
	public void updateStatusFlag() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				VimarCommonUtils.updateStatusIcons(FeedReaderActivity.this, stateAbsent, stateMute, stateDoor, stateSDcard);
			}
		};
		runOnUiThread(r);
	}

	public void doPoliciesCheck() {


		// Policies are joined with "|" and searched as one string. For example, "VIEW|EDIT_FEED"
		// gives index 5, so both edit buttons are shown. Any policy whose text contains EDIT_FEED
		// also counts.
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
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Refreshes status icons and clock on each return to the foreground, since they may have
		// changed while paused.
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
	 * Three message codes are handled and any other is ignored: 2 reloads the current user and its
	 * permissions, 3 refreshes the status icons, and 5 refreshes the clock.
	 */
	@Override
	public void manageMessage(Message msg) {
		switch (msg.what) { 

		case 2:

			Log.i(TAG, "USER Received user changed: "+msg.arg1+" USERNAME ="+msg.obj);
			Log.i(TAG, "CHANGE USER TO "+msg.arg1+" USERNAME= "+msg.obj);


			// Only currentUser changes here. currentUser_policies is rebuilt later by
			// doPoliciesCheck on the UI thread, so the log below still prints the old value.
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
