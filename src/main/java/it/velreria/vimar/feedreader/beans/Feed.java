/*
 * Holds what a parser collects for one download: a title and a growing Vector of items, kept in
 * the order addFeedItem is called.
 */
package it.velreria.vimar.feedreader.beans;

import java.util.Vector;

/**
 * A downloaded feed: its title and its items in document order.
 */
public class Feed {

	private String title;

	private Vector<FeedItem> items = new Vector<FeedItem>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the field itself, so changes made through it change this feed.
	 */
	public Vector<FeedItem> getItems() {
		return items;
	}

	public void addFeedItem(FeedItem item) {
		items.add(item);
	}

}
