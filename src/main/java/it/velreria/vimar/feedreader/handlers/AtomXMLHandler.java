/*
 * Builds a Feed from Atom SAX events: startElement starts a FeedItem at each entry and raises
 * flags, characters appends text to currentContent while inside an entry or the feed's own title,
 * and endElement moves the trimmed text into the item or the feed and then empties the buffer. An
 * entry's FeedItem is added to the feed only when its closing tag arrives, and getFeed returns the
 * same Feed that the parse fills.
 */
package it.velreria.vimar.feedreader.handlers;

import it.velreria.vimar.feedreader.beans.Feed;
import it.velreria.vimar.feedreader.beans.FeedItem;

import java.util.Arrays;

import org.xml.sax.Attributes;

/**
 * This class implements an XML handler, which is able to parse a Atom
 * feed and return a Feed object with all the informations
 * 
 */
public class AtomXMLHandler extends FeedXMLHandler {

	private Feed feed;
	private FeedItem currItem;

	private boolean inItem = false;
	private boolean inContent = false;
	private boolean inTitle = false;

	String currentContent = "";

	public AtomXMLHandler() {
		feed = new Feed();
	}

	@Override
	public Feed getFeed() {
		return feed;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (localName.equalsIgnoreCase("entry")) {
			currItem = new FeedItem();
			inItem = true;
		} else if (!(inItem) && (localName.equalsIgnoreCase("title")))
			inTitle = true;

		// Once inside content, nested tags start no new state, so links or other markup inside the
		// entry body are not read as item fields.
		if (!(inContent)) {
			if ((inItem) && (localName.equalsIgnoreCase("content")))
				inContent = true;
			if ((inItem) && (localName.equalsIgnoreCase("link"))) {
				String rel = attributes.getValue("rel");
				// Only a link with rel="enclosure" and one of the listed image MIME types sets the
				// item's image, which is taken from its href attribute.
				if ((rel != null) && (rel.equalsIgnoreCase("enclosure"))) {
					String type = attributes.getValue("type");
					if ((type != null)
							&& ((type.equalsIgnoreCase("image/jpeg"))
							|| (type.equalsIgnoreCase("image/bmp"))
							|| (type.equalsIgnoreCase("image/png"))
							|| (type.equalsIgnoreCase("image/gif"))
							|| (type.equalsIgnoreCase("image/svg"))
							|| (type.equalsIgnoreCase("image/tiff"))))
						currItem.setImageEncl(attributes.getValue("href"));
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (localName.equals("entry")) {
			feed.addFeedItem(currItem);
			inItem = false;
			currItem = null;
		} else if ((inItem) && (localName.equalsIgnoreCase("content"))) {
			
			// Line breaks and block tags become newlines before every other tag is stripped, so
			// "a<br/>b<p>c</p>" ends as "a\nb\n\nc".
			currentContent = currentContent.replaceAll("<[bB][rR]([/]?)>", "\n");
			currentContent = currentContent.replaceAll("<[pP]>", "\n\n");
			currentContent = currentContent.replaceAll("<[dD][iI][vV]>", "\n\n");
			currentContent = currentContent.replaceAll("<[lL][iI]>", "\n\n - ");
			
			currentContent = currentContent.replaceAll("<[a-zA-Z/][^>]*>", "");
			currItem.setDescription(currentContent.trim());
			inContent = false;
		} else {
			// Inside content, the closing tags of nested elements return before the buffer is
			// cleared, so their text stays part of the description.
			if (inContent)
				return;
			if (localName.equalsIgnoreCase("title")) {
				if (inItem)
					currItem.setTitle(currentContent.trim());
				else {
					feed.setTitle(currentContent.trim());
					inTitle = false;
				}
			
			} else if ((inItem)
					&& (localName.equalsIgnoreCase("updated")))
				
				currItem.setPublicationDate(currentContent
						.trim());
		}
		// Because the buffer is emptied here, each field holds only the text seen since the
		// previous closing tag.
		currentContent = "";
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Text is collected only inside an entry or the feed's own title.
		if ((inItem) || (inTitle)) {
			String content = new String(Arrays.copyOfRange(ch, start, start
					+ length));
			currentContent += content;
		}
	}

}
