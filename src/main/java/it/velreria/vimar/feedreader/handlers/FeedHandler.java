/*
 * Puts off choosing a parser until the first startElement, then sends every later event to that
 * one handler, so a whole document is read in a single format.
 */
package it.velreria.vimar.feedreader.handlers;

import it.velreria.vimar.feedreader.beans.Feed;

import org.xml.sax.Attributes;

/**
 * The handler given to the SAX parser. The document's root element picks the format: a feed
 * root is Atom, any other root is read as RSS 2.0. Every SAX event is then handed on to the
 * handler of that format.
 */
public class FeedHandler extends FeedXMLHandler {

	private FeedXMLHandler formatHandler;

	/**
	 * @return the feed of the format handler, or null when no element was parsed
	 */
	@Override
	public Feed getFeed() {
		return formatHandler == null ? null : formatHandler.getFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Only the first element chooses; a later element named feed inside an RSS document does
		// not switch the format. The match is on localName and ignores case, so with a
		// namespace-aware parser a prefixed Atom root also picks Atom.
		if (formatHandler == null) {
			if (localName.equalsIgnoreCase("feed"))
				formatHandler = new AtomXMLHandler();
			else
				formatHandler = new RSSXMLHandler();
		}
		formatHandler.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// SAX reports the root's startElement before any endElement or characters, so
		// formatHandler is set by the time these run.
		formatHandler.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		formatHandler.characters(ch, start, length);
	}

}
