/*
 * Serves test feeds from a local HTTP server and checks what the main screen shows after
 * downloads: the feed list, the item list, the chosen item's title, date, text and image, refresh,
 * and the error dialog. Each test saves feeds that point at the server, starts the main screen,
 * and calls runTasks wherever a download must finish before the check.
 */
package it.velreria.vimar.feedreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import it.velreria.vimar.feedreader.activities.FeedReaderActivity;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J1-J6: the main screen reads feeds served by a local HTTP server.
 */
public class ReadingFeedsTest extends FeedReaderTestCase {

	private HttpServer server;
	private String base;

	@Before
	public void serveFeeds() throws Exception {
		// Port 0 lets the system pick a free port; the real port is read back next to build base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			String name = exchange.getRequestURI().getPath();
			try (InputStream in = getClass().getResourceAsStream("/feeds" + name)) {
				byte[] body = in == null ? new byte[0] : in.readAllBytes();
				// In .xml files the placeholder host is replaced with this server's base, so links
				// inside the feeds, such as image URLs, point back here.
				if (name.endsWith(".xml"))
					body = new String(body, StandardCharsets.UTF_8).replace("http://SERVER", base)
							.getBytes(StandardCharsets.UTF_8);
				// 404 for a missing resource and 200 otherwise; a length of -1 tells HttpServer
				// there is no body, which an empty body needs.
				exchange.sendResponseHeaders(in == null ? 404 : 200, body.length == 0 ? -1 : body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static ListView list(FeedReaderActivity main, int id) {
		return (ListView) main.findViewById(id);
	}

	private static String rowText(ListView list, int position) {
		// Builds a new row for the position rather than reading the list's children, so it works
		// before any layout; it expects the row view itself to be the TextView.
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	private static int rowColor(ListView list, int position) {
		// RowAdapter sets a color resource as background, which comes back as a ColorDrawable.
		return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
	}

	@Test
	public void startOpensTheFirstSavedRssFeedAndShowsItsFirstItem() {
		// News is first, so it is the feed opened at start.
		saveFeeds("News", base + "/rss.xml", "Atom", base + "/atom.xml");
		FeedReaderActivity main = startMain();
		// The feed download and any image download it leads to both finish here.
		runTasks();

		ListView feeds = list(main, R.id.feedsListView);
		assertEquals(2, feeds.getAdapter().getCount());
		assertEquals("News", rowText(feeds, 0));
		assertTime((TextView) main.findViewById(R.id.digitalclock));
		assertFalse(text(main, R.id.date).isEmpty());

		ListView items = list(main, R.id.feedItemsListView);
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("Second story", rowText(items, 1));
		assertEquals("First story", text(main, R.id.title));
		assertEquals("Mon, 14 Dec 2026 10:00:00 GMT", text(main, R.id.pub_date));
		assertEquals("The picture of the day.", text(main, R.id.content));
		// The first RSS item carries an image enclosure, and its download has run.
		assertTrue(imageShown(main));
	}

	@Test
	public void clickingAFeedOpensAnAtomFeed() {
		saveFeeds("News", base + "/rss.xml", "Atom", base + "/atom.xml");
		FeedReaderActivity main = startMain();
		runTasks();

		ListView feeds = list(main, R.id.feedsListView);
		clickRow(feeds, 1);
		runTasks();

		// Row 1 now has the highlight and row 0 has lost it.
		assertEquals(main.getColor(R.color.background_black), rowColor(feeds, 0));
		assertEquals(main.getColor(R.color.custom_theme_color), rowColor(feeds, 1));
		ListView items = list(main, R.id.feedItemsListView);
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("Atom two", rowText(items, 1));
		assertEquals("Atom one", text(main, R.id.title));
		assertEquals("2026-12-14T10:00:00Z", text(main, R.id.pub_date));
		// The Atom content is shown as plain text, with its markup turned into line breaks and a
		// dash.
		assertEquals("Atom body\n\n - point", text(main, R.id.content));
		assertTrue(imageShown(main));
	}

	@Test
	public void clickingAnItemShowsItsTextWithoutTagsAndNoImageForAnAudioEnclosure() {
		saveFeeds("News", base + "/rss.xml");
		FeedReaderActivity main = startMain();
		runTasks();

		clickRow(list(main, R.id.feedItemsListView), 1);
		runTasks();

		assertEquals("Second story", text(main, R.id.title));
		assertEquals("Sun, 13 Dec 2026 09:00:00 GMT", text(main, R.id.pub_date));
		// The description's tags are gone and its break is a newline; the audio enclosure gives no
		// image.
		assertEquals("Hello\nworld", text(main, R.id.content));
		assertFalse(imageShown(main));
	}

	@Test
	public void refreshDownloadsTheSelectedFeedAgainAndKeepsTheSelectedItem() {
		saveFeeds("News", base + "/rss.xml", "Atom", base + "/atom.xml");
		FeedReaderActivity main = startMain();
		runTasks();
		clickRow(list(main, R.id.feedsListView), 1);
		runTasks();
		clickRow(list(main, R.id.feedItemsListView), 1);
		runTasks();

		main.findViewById(R.id.refreshButton).performClick();
		// Refresh empties the items and the title at once, before the queued download runs.
		assertEquals(0, list(main, R.id.feedItemsListView).getAdapter().getCount());
		assertEquals("", text(main, R.id.title));
		runTasks();

		assertEquals(2, list(main, R.id.feedItemsListView).getAdapter().getCount());
		// After the download the second item, chosen before the refresh, is shown again.
		assertEquals("Atom two", text(main, R.id.title));

		// The feed now has one item, fewer than the selected index: its first item is shown.
		server.removeContext("/");
		server.createContext("/", exchange -> {
			byte[] body = "<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry><title>Only one</title></entry></feed>"
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		main.findViewById(R.id.refreshButton).performClick();
		runTasks();
		// The selected index 1 is past the only item, so item 0 is shown.
		assertEquals(1, list(main, R.id.feedItemsListView).getAdapter().getCount());
		assertEquals("Only one", text(main, R.id.title));
	}

	@Test
	public void aFailedDownloadEmptiesTheItemsAndShowsTheErrorDialog() throws Exception {
		int closedPort;
		// Opening and then closing a socket yields a port nothing listens on, so that download
		// gets a refused connection.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// Four failing feeds: a URL that cannot be parsed, a closed port, a response that is not
		// XML, and a 404 with an empty body.
		saveFeeds("News", base + "/rss.xml", "Bad URL", "not a url", "Nobody listens",
				"http://127.0.0.1:" + closedPort + "/rss.xml", "Not XML", base + "/notxml.txt",
				"Missing", base + "/missing.xml");
		FeedReaderActivity main = startMain();
		runTasks();

		// Each failed feed must leave the item list empty, the title blank and the error dialog
		// up; dismissing it lets the next round find its own dialog.
		for (int feed = 1; feed <= 4; feed++) {
			clickRow(list(main, R.id.feedsListView), feed);
			runTasks();

			assertEquals(0, list(main, R.id.feedItemsListView).getAdapter().getCount());
			assertEquals("", text(main, R.id.title));
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertNotNull(dialog);
			assertTrue(dialog.isShowing());
			assertEquals(main.getString(R.string.dialog_error_download_feed),
					shadowOf(dialog).getMessage().toString());
			dialog.dismiss();
		}
	}

}
