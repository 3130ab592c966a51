/*
 * Runs small RSS and Atom documents through FeedHandler with a namespace-aware SAX parser and
 * checks two rules of the resulting Feed: which enclosures become an item's image, and that a
 * title outside any item belongs to the feed. Items are indexed in document order.
 */
package it.velreria.vimar.feedreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import it.velreria.vimar.feedreader.beans.Feed;
import it.velreria.vimar.feedreader.beans.FeedItem;
import it.velreria.vimar.feedreader.handlers.FeedHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The handlers' rules that reading a feed rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedHandlerTest {

	/** Parses the document the way FeedDownloader does. */
	private static Feed parse(String xml) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness fills localName, which FeedHandler compares to pick the format.
		spf.setNamespaceAware(true);
		XMLReader xr = spf.newSAXParser().getXMLReader();
		FeedHandler handler = new FeedHandler();
		xr.setContentHandler(handler);
		xr.parse(new InputSource(new StringReader(xml)));
		return handler.getFeed();
	}

	/**
	 * An RSS item whose only enclosure has the given type and a fixed URL.
	 */
	private static String rssItem(String enclosureType) {
		return "<item><title>t</title><enclosure url=\"http://h/f\" type=\"" + enclosureType + "\"/></item>";
	}

	@Test
	public void onlyImageEnclosuresBecomeTheImage() throws Exception {
		// Items 0 and 1 show the image type is matched without regard to case; 2 and 3 that audio
		// and webp are not taken; 4 that an enclosure with no type is not taken.
		Feed rss = parse("<rss><channel>" + rssItem("image/jpeg") + rssItem("IMAGE/GIF")
				+ rssItem("audio/mpeg") + rssItem("image/webp")
				+ "<item><title>t</title><enclosure url=\"http://h/f\"/></item></channel></rss>");
		assertEquals("http://h/f", rss.getItems().get(0).getImageEncl());
		assertEquals("http://h/f", rss.getItems().get(1).getImageEncl());
		assertNull(rss.getItems().get(2).getImageEncl());
		assertNull(rss.getItems().get(3).getImageEncl());
		assertNull(rss.getItems().get(4).getImageEncl());

		// Atom entries: only a link with rel enclosure and an image type counts; an alternate
		// link, a video type, or an enclosure link inside xhtml content are all left out.
		Feed atom = parse("<feed xmlns=\"http://www.w3.org/2005/Atom\">"
				+ "<entry><link rel=\"enclosure\" type=\"image/png\" href=\"http://h/a\"/></entry>"
				+ "<entry><link rel=\"alternate\" type=\"image/png\" href=\"http://h/b\"/></entry>"
				+ "<entry><link rel=\"enclosure\" type=\"video/mp4\" href=\"http://h/c\"/></entry>"
				+ "<entry><content type=\"xhtml\"><div xmlns=\"http://www.w3.org/1999/xhtml\">"
				+ "<link rel=\"enclosure\" type=\"image/png\" href=\"http://h/d\"/>x</div></content></entry>"
				+ "</feed>");
		assertEquals("http://h/a", atom.getItems().get(0).getImageEncl());
		assertNull(atom.getItems().get(1).getImageEncl());
		assertNull(atom.getItems().get(2).getImageEncl());
		assertNull(atom.getItems().get(3).getImageEncl());
		// The xhtml content's text still becomes the description, without the nested link.
		assertEquals("x", atom.getItems().get(3).getDescription());
	}

	@Test
	public void aTitleOutsideAnItemGoesToTheFeedNotToAnItem() throws Exception {
		Feed rss = parse("<rss><channel><title>Channel</title><item><title>One</title>"
				+ "<link> http://h/1 </link></item></channel></rss>");
		assertEquals("Channel", rss.getTitle());
		// A channel title after the items still sets the feed title: what counts is being outside
		// an item, not coming before them.
		assertEquals("After", parse("<rss><channel><item><title>One</title></item>"
				+ "<title>After</title></channel></rss>").getTitle());
		assertEquals(1, rss.getItems().size());
		FeedItem item = rss.getItems().get(0);
		assertEquals("One", item.getTitle());
		// The spaces around the link text are dropped.
		assertEquals("http://h/1", item.getUrl());

		Feed atom = parse("<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Feed</title>"
				+ "<entry><title>Entry</title></entry></feed>");
		assertEquals("Feed", atom.getTitle());
		assertEquals("Entry", atom.getItems().get(0).getTitle());
	}

}
