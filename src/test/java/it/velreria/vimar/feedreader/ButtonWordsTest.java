/*
 * Checks the word labels that sit with the image buttons on the main, edit and organize screens:
 * each word carries the button's text, covers exactly the button's rectangle on screen, and passes
 * a touch on to the button. It then switches to a user without edit rights and expects the words
 * of the hidden add and organize buttons to take no room.
 */
package it.velreria.vimar.feedreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.velreria.vimar.feedreader.activities.FeedReaderActivity;
import it.velreria.vimar.feedreader.activities.FeedReaderEditActivity;
import it.velreria.vimar.feedreader.activities.FeedReaderOrganizeActivity;
import it.velreria.vimar.lib.services.Binding;

import org.junit.Test;

/** Each shown image button carries its word, and a press on the word presses the button. */
public class ButtonWordsTest extends FeedReaderTestCase {

	/**
	 * Window coordinates, so a button and its word, two different views, are compared in the same
	 * frame.
	 */
	private static Rect bounds(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	private static TextView word(Activity on, int buttonId) {
		// Takes the word as the second child of the button's parent, so the layout must put each
		// button first and its word second in one container.
		return (TextView) ((ViewGroup) on.findViewById(buttonId).getParent()).getChildAt(1);
	}

	/** Button ids, each followed by its word. */
	private static void assertWordsOnButtons(Activity on, Object... buttonsAndWords) {
		idle();
		for (int i = 0; i < buttonsAndWords.length; i += 2) {
			int buttonId = (Integer) buttonsAndWords[i];
			Rect button = bounds(on.findViewById(buttonId));
			// A gone button would have zero width, so this proves each listed button is actually
			// laid out.
			assertTrue(button.width() > 0);
			assertEquals(buttonsAndWords[i + 1], word(on, buttonId).getText().toString());
			// Equal rectangles mean the word lies exactly over the button: same left, top, width
			// and height.
			assertEquals(button, bounds(word(on, buttonId)));
		}
	}

	private static void tap(Activity on, View view) {
		Rect at = bounds(view);
		View window = on.getWindow().getDecorView();
		// A real down and up pair at the centre goes through the window's touch dispatch, unlike
		// performClick, so it tests whatever view a finger there would hit; the up comes 10 ms
		// after the down.
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
		idle();
	}

	@Test
	public void everyShownImageButtonHasItsWordAndAGoneButtonsWordTakesNoRoom() {
		saveFeeds("One", "http://localhost/one");
		FeedReaderActivity main = startMain();
		assertWordsOnButtons(main, R.id.refreshButton, "Refresh", R.id.addButton, "Add",
				R.id.organizeButton, "Edit", R.id.settingsButton, "Settings");
		// Tapping the word, not the button, must still start the edit screen.
		tap(main, word(main, R.id.addButton));
		assertEquals(FeedReaderEditActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// getNextStartedActivity above already took the tap's intent, so press finds only the one
		// its own click starts.
		FeedReaderEditActivity edit = press(main, R.id.addButton, FeedReaderEditActivity.class);
		assertWordsOnButtons(edit, R.id.addButton, "Add", R.id.organizeButton, "Edit", R.id.settingsButton, "Settings");
		FeedReaderOrganizeActivity organize = press(main, R.id.organizeButton, FeedReaderOrganizeActivity.class);
		assertWordsOnButtons(organize, R.id.button_up, "Up", R.id.button_down, "Down", R.id.addButton, "Add",
				R.id.organizeButton, "Edit", R.id.settingsButton, "Settings");

		// A user with VIEW_FEED only; the broadcast makes the open main screen check permissions
		// again.
		setUser(2, "guest", "VIEW_FEED");
		app.sendBroadcast(new Intent(Binding.ACTION_USER_CHANGED));
		idle();
		// Zero width shows the words leave the layout, not just turn invisible.
		assertEquals(0, bounds(word(main, R.id.addButton)).width());
		assertEquals(0, bounds(word(main, R.id.organizeButton)).width());
	}
}
