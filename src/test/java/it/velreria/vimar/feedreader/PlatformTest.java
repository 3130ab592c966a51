/*
 * Covers how the screens respond to the platform's shared user store and broadcasts: the
 * permission check that shows the edit buttons or closes the editing screens, the status icons
 * driven by stored flags, the clock refreshed at start, on resume and on a time change, the
 * settings broadcast and the logo. It ends with direct checks of TimeDisplayer and
 * GenericUtils.normalizeCase.
 */
package it.velreria.vimar.feedreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import it.velreria.vimar.feedreader.activities.FeedReaderActivity;
import it.velreria.vimar.feedreader.activities.FeedReaderEditActivity;
import it.velreria.vimar.feedreader.activities.FeedReaderOrganizeActivity;
import it.velreria.vimar.feedreader.tasks.TimeDisplayer;
import it.velreria.vimar.feedreader.utils.GenericUtils;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.lib.services.Binding;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * J13-J18: what the screens do with the platform's user, status and time, and the public
 * helpers.
 */
public class PlatformTest extends FeedReaderTestCase {

	private void broadcast(Intent intent) {
		// Robolectric delivers the broadcast through the main looper, so idle lets the receivers
		// run before the asserts.
		app.sendBroadcast(intent);
		idle();
	}

	@Test
	public void onlyAUserWithEditFeedMayEditAndAUserChangeChecksAgain() {
		saveFeeds("One", "http://localhost/one");
		FeedReaderActivity main = startMain();
		// The default admin has EDIT_FEED, so both buttons start shown.
		assertTrue(shown(main, R.id.addButton) && shown(main, R.id.organizeButton));
		FeedReaderEditActivity edit = press(main, R.id.addButton, FeedReaderEditActivity.class);
		FeedReaderOrganizeActivity organize = press(main, R.id.organizeButton, FeedReaderOrganizeActivity.class);
		assertFalse(edit.isFinishing() || organize.isFinishing());

		// Stores a user without EDIT_FEED; the user-changed broadcast then makes every open screen
		// read it again.
		setUser(2, "guest", "VIEW_FEED");
		broadcast(new Intent(Binding.ACTION_USER_CHANGED));

		assertFalse(shown(main, R.id.addButton) || shown(main, R.id.organizeButton));
		// Edit and organize finish themselves, and a new edit screen started under this user
		// finishes at once.
		assertTrue(edit.isFinishing() && organize.isFinishing());
		assertTrue(Robolectric.buildActivity(FeedReaderEditActivity.class).setup().get().isFinishing());
	}

	@Test
	public void aStatusMessageShowsTheIconsOfTheFlagsThatAreSet() {
		FeedReaderActivity main = startMain();
		assertFalse(shown(main, R.id.icon_state_absent) || shown(main, R.id.icon_state_sdcard));

		// Absent and door are set in the store; mute is not.
		app.getSharedPreferences(ContentDataWrapper.STORE, Context.MODE_PRIVATE).edit()
				.putBoolean(VimarCommonUtils.FLAG_ABSENT, true).putBoolean(VimarCommonUtils.FLAG_DOOR, true)
				.commit();
		// Mounted storage is what the sdcard icon follows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The extra names only the absent flag, yet door also shows, so the screen reads every
		// flag from the store, not just the one broadcast.
		broadcast(new Intent(Binding.ACTION_STATUS_FLAG).putExtra(Binding.EXTRA_FLAG, VimarCommonUtils.FLAG_ABSENT));

		assertTrue(shown(main, R.id.icon_state_absent));
		assertFalse(shown(main, R.id.icon_state_mute));
		assertTrue(shown(main, R.id.icon_state_door));
		assertTrue(shown(main, R.id.icon_state_sdcard));
	}

	@Test
	public void theClockShowsTheTimeAtStartAndResumeAndWhenTheTimeChanges() {
		ActivityController<FeedReaderActivity> controller = Robolectric.buildActivity(FeedReaderActivity.class).setup();
		TextView clock = (TextView) controller.get().findViewById(R.id.digitalclock);
		TextView date = (TextView) controller.get().findViewById(R.id.date);
		assertTime(clock);
		assertFalse(date.getText().toString().isEmpty());

		// Blanking the clock first shows the broadcast writes it again rather than leaving old
		// text.
		clock.setText("");
		broadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		assertTime(clock);

		clock.setText("");
		date.setText("");
		// Pause then resume must fill both views again.
		controller.pause().resume();
		assertTime(clock);
		assertFalse(date.getText().toString().isEmpty());
	}

	@Test
	public void settingsAreAskedForByBroadcastAndTheLogoSendsTheTaskBack() {
		FeedReaderActivity main = startMain();

		press(main, R.id.settingsButton);
		// Settings are asked for by broadcast, not by starting an activity; this is the first
		// broadcast sent in the test.
		Intent sent = shadowOf(main.getApplication()).getBroadcastIntents().get(0);
		assertEquals("it.velreria.vimar.action.ACTION_SETTINGS", sent.getAction());

		press(main, R.id.logoImg);
		// The logo sends the whole task to the back instead of finishing the screen.
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}

	@Test
	public void timeDisplayerShowsTheTime() throws Exception {
		TextView view = new TextView(app);
		new TimeDisplayer(view).timeTimerTask();
		// Polls up to 100 times, 20 ms apart, about two seconds, because the text may arrive later
		// through the main looper; idle runs what was posted.
		for (int i = 0; i < 100 && view.getText().length() == 0; i++) {
			Thread.sleep(20);
			idle();
		}
		assertTime(view);
	}

	@Test
	public void normalizeCaseUppercasesOnlyTheFirstLetter() {
		// The first letter becomes upper case and the rest lower; a single letter works, and null
		// comes back as null.
		assertEquals("Hello", GenericUtils.normalizeCase("hELLO"));
		assertEquals("A", GenericUtils.normalizeCase("a"));
		assertNull(GenericUtils.normalizeCase(null));
	}

}
