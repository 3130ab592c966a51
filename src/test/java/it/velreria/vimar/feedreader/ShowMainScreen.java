package it.velreria.vimar.feedreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.velreria.vimar.feedreader.activities.FeedReaderActivity;
import it.velreria.vimar.feedreader.beans.FeedItem;
import it.velreria.vimar.feedreader.preferences.UserPreferences;
import it.velreria.vimar.lib.model.ContentDataWrapper;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The README's start example, not a test (mvn test does not run it). Robolectric plays the
 * host: it starts the main screen as Android would, with the feed given by -Dfeed=URL saved as
 * the only feed, runs its looper and downloads, and prints what the screen shows.
 * -Dpermissions=EDIT_FEED (comma separated) gives the platform's current user permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainScreen {

	@Test
	public void show() {
		String url = System.getProperty("feed");
		if (url == null)
			throw new IllegalArgumentException("give the feed's URL with -Dfeed=URL");
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(ContentDataWrapper.STORE, Context.MODE_PRIVATE).edit()
				.putStringSet(ContentDataWrapper.KEY_PERMISSIONS,
						new HashSet<>(Arrays.asList(System.getProperty("permissions", "").split(","))))
				.commit();
		UserPreferences pref = UserPreferences.getInstance();
		pref.restoreState(app);
		pref.addFeed(url, "Feed");
		pref.saveState(app);

		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		FeedReaderActivity main = Robolectric.buildActivity(FeedReaderActivity.class).setup().get();
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (tasks.runAll() > 0);

		ListView items = (ListView) main.findViewById(R.id.feedItemsListView);
		System.out.println("Feeds: " + pref.getFeed(0).getName() + " (" + url + ")");
		System.out.println("Items:");
		for (int i = 0; i < items.getCount(); i++)
			System.out.println("  " + ((FeedItem) items.getItemAtPosition(i)).getTitle());
		System.out.println("Open item: " + text(main, R.id.title));
		System.out.println("Date: " + text(main, R.id.pub_date));
		System.out.println("Text: " + text(main, R.id.content));
		BitmapDrawable image = (BitmapDrawable) ((ImageView) main.findViewById(R.id.imageView)).getDrawable();
		System.out.println("Image shown: " + (image != null && image.getBitmap() != null));
		System.out.println("Clock: " + text(main, R.id.digitalclock) + ", " + text(main, R.id.date));
		StringBuilder buttons = new StringBuilder();
		for (int id : new int[] { R.id.refreshButton, R.id.addButton, R.id.organizeButton, R.id.settingsButton })
			if (main.findViewById(id).getVisibility() == View.VISIBLE)
				buttons.append(' ').append(main.getResources().getResourceEntryName(id));
		System.out.println("Buttons shown:" + buttons);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
	}

	private static String text(FeedReaderActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

}
