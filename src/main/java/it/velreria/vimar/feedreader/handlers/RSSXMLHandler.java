/*
 * Builds a Feed from RSS 2.0 SAX events: startElement creates a FeedItem at each item and sets one
 * flag per field of interest, characters appends text to currentContent only while a flag is set,
 * and endElement copies the trimmed text into the item or, for a title outside any item, into the
 * feed. Each item reaches the feed only at its closing tag, and the buffer is emptied after every
 * closing tag.
 */
package it.velreria.vimar.feedreader.handlers;

import android.util.Log;

import it.velreria.vimar.feedreader.beans.Feed;
import it.velreria.vimar.feedreader.beans.FeedItem;

import java.util.Arrays;

import org.xml.sax.Attributes;

/**
 * This class implements an XML handler, which is able to parse a RSS
 * 2.0 feed and return a Feed object with all the informations
 * 
 */
public class RSSXMLHandler extends FeedXMLHandler {

	private Feed feed;

	private FeedItem currItem;
	private boolean inItem = false;
	private boolean inTitle = false;
	private boolean inContent = false;
	private boolean inPubDate = false;
	private boolean inEncl = false;
	private boolean inLink = false;

	String currentContent = "";

	private static String TAG = RSSXMLHandler.class.getSimpleName();

	public RSSXMLHandler() {

		feed = new Feed();
	}

	@Override
	public Feed getFeed() {
		return feed;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {

		// Every element name is logged at info level during each parse.
		Log.i(TAG, "CURRENT XML TAG = " + localName);

		// The item test comes first, so the title branch below is reached for titles both inside
		// and outside an item, and endElement uses inItem to tell them apart.
		if (localName.equalsIgnoreCase("item")) {

			currItem = new FeedItem();
			inItem = true;

		}

		else if (localName.equalsIgnoreCase("title"))

			inTitle = true;

		else if ((inItem) && (localName.equalsIgnoreCase("pubdate")))

			inPubDate = true;

		else if ((inItem) && (localName.equalsIgnoreCase("description"))) {

			inContent = true;
		}

		else if ((inItem) && (localName.equalsIgnoreCase("link"))) {

			inLink = true;
		}

		else if ((inItem) && (localName.equalsIgnoreCase("enclosure"))) {

			inEncl = true; // we are inside an enclosure tag

			String type = attributes.getValue("type");

			// Only image MIME types set the item's image, taken from the enclosure's url
			// attribute. Other enclosure types, and an enclosure without a type, are ignored.
			if ((type != null)
					&& ((type.equalsIgnoreCase("image/jpeg"))
					|| (type.equalsIgnoreCase("image/bmp"))
					|| (type.equalsIgnoreCase("image/png"))
					|| (type.equalsIgnoreCase("image/gif"))
					|| (type.equalsIgnoreCase("image/svg"))
					|| (type.equalsIgnoreCase("image/tiff")))) {

				currItem.setImageEncl(attributes.getValue("url"));

			}

		}

	}

	@Override
	public void endElement(String uri, String localName, String qName) {

		if (localName.equals("item")) {

			feed.addFeedItem(currItem);

			// Reset Flags
			inItem = false;

			currItem = null;

		}

		else if ((inItem) && (localName.equalsIgnoreCase("description"))) {

			// Breaks and block tags turn into newlines first, for example "x<li>y" becomes "x\n\n
			// - y", then every remaining tag is removed before trimming.
			currentContent = currentContent.replaceAll("<[bB][rR]([/]?)>", "\n");
			currentContent = currentContent.replaceAll("<[pP]>", "\n\n");
			currentContent = currentContent.replaceAll("<[dD][iI][vV]>", "\n\n");
			currentContent = currentContent.replaceAll("<[lL][iI]>", "\n\n - ");

			currentContent = currentContent.replaceAll("<[a-zA-Z/][^>]*>", "");

			currItem.setDescription(currentContent.trim());

			inContent = false;

		}

		else if (localName.equalsIgnoreCase("title")) {

			if (inItem) // here we are inside an Item Title

				currItem.setTitle(currentContent.trim());

			else

				feed.setTitle(currentContent.trim());

			inTitle = false;
		}

		else if ((inItem) && (localName.equalsIgnoreCase("pubdate"))) {

			currItem.setPublicationDate(currentContent.trim());

			inPubDate = false;

		}

		else if ((inItem) && (localName.equalsIgnoreCase("enclosure"))) {

			// Text collected inside an enclosure is not stored anywhere; clearing the buffer below
			// discards it.
			inEncl = false;

		}

		else if ((inItem) && (localName.equalsIgnoreCase("link"))) {

			// The element's text, not an attribute, becomes the item's URL.
			currItem.setUrl(currentContent.trim());

			inLink = false; // finished the Link definition

		}

		currentContent = "";

	}

	@Override
	public void characters(char[] ch, int start, int length) {

		// Whitespace and text between the tracked fields is skipped, because no flag is set there.
		if (inTitle || inContent || inPubDate || inEncl || inLink) {

			String content = new String(Arrays.copyOfRange(ch, start, start
					+ length));

			currentContent += content;

		}

	}

}
