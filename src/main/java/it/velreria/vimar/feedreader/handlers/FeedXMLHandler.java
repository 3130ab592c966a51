package it.velreria.vimar.feedreader.handlers;

import it.velreria.vimar.feedreader.beans.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The class implements an interface for XML handlers, the parsers will be able to parse the
 * XML feeds depending on their format. The getFeed function will return the feed object
 * filled with useful information.
 *
 */

abstract public class FeedXMLHandler extends DefaultHandler {

	/**
	 * This is called after parsing to get the Feed filled by the SAX callbacks. The callbacks are
	 * redeclared abstract so every format handler has to implement all three.
	 */
	public abstract Feed getFeed();
	
	@Override
	public abstract void startElement(String uri, String localName, String qName,
			Attributes attributes);

	@Override
	public abstract void endElement(String uri, String localName, String qName);

	@Override
	public abstract void characters(char[] ch, int start, int length);
	
}
