/*
 * Base class of the screen tests. Before each test it clears the static selection indexes and the
 * preference observers, sends AsyncTasks to a paused executor and logs in an admin with view and
 * edit rights. The helpers then start screens with Robolectric, press buttons, click rows, and run
 * the main looper and the queued downloads on demand, so each test decides when network work
 * happens.
 */
package it.velreria.vimar.feedreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.velreria.vimar.feedreader.activities.FeedReaderActivity;
import it.velreria.vimar.feedreader.beans.CurrentState;
import it.velreria.vimar.feedreader.preferences.UserPreferences;
import it.velreria.vimar.lib.model.ContentDataWrapper;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the screens as a user reaches them and plays the platform: the current user and the
 * background tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FeedReaderTestCase {

	protected Context app = RuntimeEnvironment.getApplication();
	/**
	 * AsyncTasks queue here and run only in runTasks, so a test can look at a screen both before
	 * and after a download.
	 */
	private PausedExecutorService tasks = new PausedExecutorService();

	@Before
	public void resetAppState() {
		// the app's static state outlives a test
		CurrentState.currentSelectedFeed = -1;
		CurrentState.currentSelectedItem = -1;
		CurrentState.currentEditingFeed = -1;
		// Drops observers left by screens of earlier tests, so they are not notified of this
		// test's changes.
		UserPreferences.getInstance().deleteObservers();
		// Must come before any screen starts, or its tasks would run on the default executor.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// The default user may edit; tests that need less call setUser again.
		setUser(1, "admin", "VIEW_FEED", "EDIT_FEED");
	}

	protected void setUser(int id, String name, String... permissions) {
		// commit writes at once, so the next screen or broadcast reads the new user.
		app.getSharedPreferences(ContentDataWrapper.STORE, Context.MODE_PRIVATE).edit()
				.putInt(ContentDataWrapper.KEY_USER_ID, id)
				.putString(ContentDataWrapper.KEY_USERNAME, name)
				.putStringSet(ContentDataWrapper.KEY_PERMISSIONS, new HashSet<>(Arrays.asList(permissions)))
				.commit();
	}

	/** Saves the feeds, name then URL for each, as the app saves them. */
	protected void saveFeeds(String... namesAndUrls) {
		UserPreferences pref = UserPreferences.getInstance();
		// Loads what is already saved first, so the feeds are appended to it rather than replacing
		// it.
		pref.restoreState(app);
		for (int i = 0; i < namesAndUrls.length; i += 2)
			pref.addFeed(namesAndUrls[i + 1], namesAndUrls[i]);
		pref.saveState(app);
	}

	/** Starts the main screen; its download waits for runTasks(). */
	protected FeedReaderActivity startMain() {
		// setup runs create, start and resume; the download it starts stays queued on the paused
		// executor.
		return Robolectric.buildActivity(FeedReaderActivity.class).setup().get();
	}

	/** Presses the button and starts the screen it asks for. */
	protected <T extends Activity> T press(Activity from, int buttonId, Class<T> screen) {
		from.findViewById(buttonId).performClick();
		// Takes the started intent off the queue, so a later call sees only later starts.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	protected void press(Activity on, int buttonId) {
		on.findViewById(buttonId).performClick();
		idle();
	}

	protected void clickRow(ListView list, int position) {
		// A null view is enough because the click listener gets the position and id, here both set
		// to the position.
		list.performItemClick(null, position, position);
		idle();
	}

	/** Runs what is posted to the main thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the downloads and what they post back until nothing is left. */
	protected void runTasks() {
		do {
			// Idles first so results posted back by one round of tasks can queue further tasks;
			// the loop stops when a round runs none. Example: a download finishes, its result
			// starts another task, and the second round runs that one.
			idle();
		} while (tasks.runAll() > 0);
	}

	protected static boolean shown(Activity on, int viewId) {
		return on.findViewById(viewId).getVisibility() == View.VISIBLE;
	}

	/** Checks that the view shows a time, HH:mm. */
	protected static void assertTime(TextView view) {
		// Checks only the form, two digits, a colon and two digits, never the value, so it does
		// not depend on the current time.
		assertTrue(view.getText().toString().matches("\\d\\d:\\d\\d"));
	}

	protected static String text(Activity on, int viewId) {
		return ((TextView) on.findViewById(viewId)).getText().toString();
	}

	protected static boolean imageShown(Activity on) {
		// the screen clears the image with setImageBitmap(null), which leaves an empty drawable
		BitmapDrawable image = (BitmapDrawable) ((ImageView) on.findViewById(R.id.imageView)).getDrawable();
		return image != null && image.getBitmap() != null;
	}

}
