/*
 * Drives the edit and organize screens through their buttons and rows and checks the feed list in
 * three places: on the screen acted on, on a main screen already open, and on a fresh main screen,
 * which shows only what was saved. A fresh startMain after each change is what proves the change
 * was stored. Alerts are read from ShadowAlertDialog and dismissed, so each check starts clean.
 */
package it.velreria.vimar.feedreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import it.velreria.vimar.feedreader.activities.FeedReaderActivity;
import it.velreria.vimar.feedreader.activities.FeedReaderEditActivity;
import it.velreria.vimar.feedreader.activities.FeedReaderOrganizeActivity;
import it.velreria.vimar.feedreader.beans.CurrentState;
import it.velreria.vimar.feedreader.beans.FeedProperties;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J7-J12: feeds added on the edit screen, deleted, moved and modified on the organize screen,
 * and kept across a restart.
 */
public class ManagingFeedsTest extends FeedReaderTestCase {

	/** "name url" for each row the list shows; it shows as many as it was last told of. */
	private static List<String> rows(Activity on, int listId) {
		// Reads the adapter's items rather than row views, so it checks the data the list holds,
		// not how it is drawn.
		ListView list = (ListView) on.findViewById(listId);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			FeedProperties feed = (FeedProperties) list.getItemAtPosition(i);
			rows.add(feed.getName() + " " + feed.getUrl());
		}
		return rows;
	}

	private static void type(Activity on, int fieldId, String text) {
		((EditText) on.findViewById(fieldId)).setText(text);
	}

	private static String field(Activity on, int fieldId) {
		return ((EditText) on.findViewById(fieldId)).getText().toString();
	}

	private void add(FeedReaderEditActivity edit, String name, String url) {
		type(edit, R.id.titleToAdd, name);
		type(edit, R.id.url, url);
		// Uses the screen's own add button, which also checks the fields.
		press(edit, R.id.addButton);
	}

	/** Checks that the alert is up and closes it. */
	private static void assertAlert(Activity on, int messageId) {
		// getLatestAlertDialog returns the last dialog built, so each check must follow the action
		// that raises it.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(on.getString(messageId), shadowOf(alert).getMessage().toString());
		// Dismissing lets the next rejected add show an alert of its own to check.
		alert.dismiss();
	}

	/**
	 * Saves the feeds, opens main, then presses its organize button, so organize starts from the
	 * saved list.
	 */
	private FeedReaderOrganizeActivity organize(String... namesAndUrls) {
		saveFeeds(namesAndUrls);
		return press(startMain(), R.id.organizeButton, FeedReaderOrganizeActivity.class);
	}

	@Test
	public void addedFeedsAreShownOnEveryScreenAndKeptAcrossARestart() {
		FeedReaderActivity main = startMain();
		FeedReaderEditActivity edit = press(main, R.id.addButton, FeedReaderEditActivity.class);

		add(edit, "One", "http://localhost/one");
		add(edit, "Two", "http://localhost/two");

		List<String> expected = List.of("One http://localhost/one", "Two http://localhost/two");
		// Edit and main were open while the feeds were added, so both update live; the third list
		// comes from a new main screen and so from storage.
		assertEquals(expected, rows(edit, R.id.editFeedsListView));
		assertEquals(expected, rows(main, R.id.feedsListView));
		assertEquals(expected, rows(startMain(), R.id.feedsListView));
	}

	@Test
	public void anEmptyFieldOrAFeedThatExistsIsRejectedWithTheAlert() {
		saveFeeds("One", "http://localhost/one");
		FeedReaderEditActivity edit = press(startMain(), R.id.addButton, FeedReaderEditActivity.class);

		// An empty name, an empty URL, a name already used and a URL already used: each must raise
		// the same message and leave the list as it was.
		String[][] rejected = { { "", "http://localhost/two" }, { "Two", "" },
				{ "One", "http://localhost/two" }, { "Two", "http://localhost/one" } };
		for (String[] feed : rejected) {
			add(edit, feed[0], feed[1]);
			assertAlert(edit, R.string.msg_provide_name_and_url);
		}
		assertEquals(List.of("One http://localhost/one"), rows(edit, R.id.editFeedsListView));
	}

	@Test
	public void theEditScreenFillsTheFieldsDeletesTheClickedFeedAndCloses() {
		saveFeeds("One", "http://localhost/one", "Two", "http://localhost/two");
		FeedReaderActivity main = startMain();
		FeedReaderEditActivity edit = press(main, R.id.addButton, FeedReaderEditActivity.class);

		// With no row chosen, delete changes nothing: both feeds remain.
		edit.onDeleteFeedPressed(null);
		assertEquals(2, rows(edit, R.id.editFeedsListView).size());

		// Clicking a row fills both fields and makes it the feed being edited.
		clickRow((ListView) edit.findViewById(R.id.editFeedsListView), 0);
		assertEquals("One", field(edit, R.id.titleToAdd));
		assertEquals("http://localhost/one", field(edit, R.id.url));
		edit.onDeleteFeedPressed(null);

		assertEquals(List.of("Two http://localhost/two"), rows(edit, R.id.editFeedsListView));
		assertEquals(List.of("Two http://localhost/two"), rows(startMain(), R.id.feedsListView));
		// After a delete the fields clear and the editing index goes back to -1, no row.
		assertEquals("", field(edit, R.id.titleToAdd));
		assertEquals(-1, CurrentState.currentEditingFeed);

		// The three ways out of the edit screen: end, home, and the organize button, which opens
		// organize and closes edit.
		edit.onEndPressed(null);
		assertTrue(edit.isFinishing());
		FeedReaderEditActivity again = press(main, R.id.addButton, FeedReaderEditActivity.class);
		again.onHomePressed(null);
		assertTrue(again.isFinishing());
		FeedReaderEditActivity third = press(main, R.id.addButton, FeedReaderEditActivity.class);
		press(third, R.id.organizeButton, FeedReaderOrganizeActivity.class);
		assertTrue(third.isFinishing());
	}

	@Test
	public void organizeMovesTheClickedFeedUpAndDownAndSavesTheOrder() {
		FeedReaderOrganizeActivity organize = organize("A", "http://localhost/a", "B",
				"http://localhost/b", "C", "http://localhost/c");
		// Up is disabled until a row is chosen.
		assertFalse(organize.findViewById(R.id.button_up).isEnabled());

		// Choose C at index 2; one press of up swaps it with B, giving A, C, B.
		clickRow((ListView) organize.findViewById(R.id.editFeedsListView), 2);
		press(organize, R.id.button_up);
		assertEquals(List.of("A http://localhost/a", "C http://localhost/c", "B http://localhost/b"),
				rows(startMain(), R.id.feedsListView));

		// The first press moves C from 1 to the top; the second finds it at 0 and leaves it there,
		// so the index stays 0.
		press(organize, R.id.button_up);
		press(organize, R.id.button_up);
		assertEquals(0, CurrentState.currentEditingFeed);
		// Down moves C from 0 back to 1, giving A, C, B again, and a fresh main screen reads that
		// saved order.
		press(organize, R.id.button_down);
		assertEquals(List.of("A http://localhost/a", "C http://localhost/c", "B http://localhost/b"),
				rows(startMain(), R.id.feedsListView));
	}

	@Test
	public void organizeModifiesTheClickedFeedUnlessAFieldIsEmpty() {
		FeedReaderOrganizeActivity organize = organize("A", "http://localhost/a", "B", "http://localhost/b");
		ListView list = (ListView) organize.findViewById(R.id.editFeedsListView);

		clickRow(list, 1);
		// An empty URL makes modify show the alert and leaves both feeds unchanged.
		type(organize, R.id.urlToOrganize, "");
		press(organize, R.id.modifyButton);
		assertAlert(organize, R.string.msg_provide_name_and_url);
		assertEquals(List.of("A http://localhost/a", "B http://localhost/b"), rows(organize, R.id.editFeedsListView));

		// Clicking again refills the fields from the saved feed, so the title reads B once more.
		clickRow(list, 1);
		assertEquals("B", field(organize, R.id.titleToOrganize));
		type(organize, R.id.titleToOrganize, "Bee");
		type(organize, R.id.urlToOrganize, "http://localhost/bee");
		press(organize, R.id.modifyButton);

		assertEquals(List.of("A http://localhost/a", "Bee http://localhost/bee"),
				rows(startMain(), R.id.feedsListView));
		// A successful modify clears the fields.
		assertEquals("", field(organize, R.id.titleToOrganize));
	}

	@Test
	public void organizeDeletesAfterOkAndKeepsAfterCancel() {
		saveFeeds("A", "http://localhost/a", "B", "http://localhost/b", "C", "http://localhost/c");
		FeedReaderActivity main = startMain();
		// the last feed is the one open on the main screen
		clickRow((ListView) main.findViewById(R.id.feedsListView), 2);
		FeedReaderOrganizeActivity organize = press(main, R.id.organizeButton, FeedReaderOrganizeActivity.class);
		ListView list = (ListView) organize.findViewById(R.id.editFeedsListView);

		// Chooses C, the same feed that is open on main.
		clickRow(list, 2);
		press(organize, R.id.button_del);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(organize.getString(R.string.msg_delete_question), shadowOf(question).getMessage().toString());
		// Cancel keeps all three feeds.
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(3, rows(organize, R.id.editFeedsListView).size());

		press(organize, R.id.button_del);
		// The same dialog object is shown again, not a new one, so its buttons are still the ones
		// to press.
		assertSame(question, ShadowAlertDialog.getLatestAlertDialog());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		List<String> left = List.of("A http://localhost/a", "B http://localhost/b");
		assertEquals(left, rows(organize, R.id.editFeedsListView));
		assertEquals(left, rows(main, R.id.feedsListView));
		// Deleting the feed open on main moved main's selection to 0, the first feed.
		assertEquals(0, CurrentState.currentSelectedFeed);
		assertEquals(left, rows(startMain(), R.id.feedsListView));
	}

}
