/*
 * Runs the feed reader's main screen once under Robolectric and prints what it shows to standard
 * output. It stores the user and the one feed first, then starts the activity and lets its queued
 * work finish. Only after that are the feed list, the open item, the clock, the visible toolbar
 * buttons and any dialog still showing read back through their view ids.
 */
package it.velreria.vimar.feedreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import it.velreria.vimar.feedreader.activities.FeedReaderActivity;
import it.velreria.vimar.feedreader.beans.FeedItem;
import it.velreria.vimar.feedreader.preferences.UserPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start example, not a test (mvn test does not run it). Robolectric plays the
 * host: it starts the main screen as Android would, with the feed given by -Dfeed=URL saved as
 * the only feed, runs its looper and downloads, and prints what the screen shows.
 * -Dpermissions=EDIT_FEED (comma separated) gives the platform's current user permissions.
 */
public class ShowMainScreen extends FeedReaderTestCase {

	@Test
	public void show() {
		String url = System.getProperty("feed");
		// The missing-URL check runs before anything is stored or started, so a bad call leaves no
		// state behind.
		if (url == null)
			throw new IllegalArgumentException("give the feed's URL with -Dfeed=URL");
		setUser(0, "", System.getProperty("permissions", "").split(","));
		saveFeeds("Feed", url);
		FeedReaderActivity main = startMain();
		// Without this the views would still show the screen as it was before its downloads
		// finished.
		runTasks();
		UserPreferences pref = UserPreferences.getInstance();

		ListView items = (ListView) main.findViewById(R.id.feedItemsListView);
		// Index 0 is the single feed stored by saveFeeds above.
		System.out.println("Feeds: " + pref.getFeed(0).getName() + " (" + url + ")");
		System.out.println("Items:");
		for (int i = 0; i < items.getCount(); i++)
			System.out.println("  " + ((FeedItem) items.getItemAtPosition(i)).getTitle());
		System.out.println("Open item: " + text(main, R.id.title));
		System.out.println("Date: " + text(main, R.id.pub_date));
		System.out.println("Text: " + text(main, R.id.content));
		System.out.println("Image shown: " + imageShown(main));
		System.out.println("Clock: " + text(main, R.id.digitalclock) + ", " + text(main, R.id.date));
		StringBuilder buttons = new StringBuilder();
		// Only buttons that are VISIBLE are listed, by resource entry name with a leading space
		// each, for example "Buttons shown: refreshButton addButton"; INVISIBLE and GONE buttons
		// are left out.
		for (int id : new int[] { R.id.refreshButton, R.id.addButton, R.id.organizeButton, R.id.settingsButton })
			if (main.findViewById(id).getVisibility() == View.VISIBLE)
				buttons.append(' ').append(main.getResources().getResourceEntryName(id));
		System.out.println("Buttons shown:" + buttons);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog is null if no dialog was ever shown, and a dismissed one is skipped
		// because isShowing is checked.
		if (dialog != null && dialog.isShowing())
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
	}

}
