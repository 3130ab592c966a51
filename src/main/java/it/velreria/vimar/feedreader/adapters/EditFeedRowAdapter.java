/*
 * Plugs the feed name and the editing index into RowAdapter, which inflates each row, fills
 * R.id.edit_feed_name and compares the row's position with currentEditingFeed on every getView
 * call.
 */
package it.velreria.vimar.feedreader.adapters;

import android.app.Activity;

import it.velreria.vimar.feedreader.R;
import it.velreria.vimar.feedreader.beans.CurrentState;
import it.velreria.vimar.feedreader.beans.FeedProperties;

import java.util.List;

/**
 * Rows of the edit and organize screens' feed list: the feed's name, the feed being edited
 * highlighted.
 */
public class EditFeedRowAdapter extends RowAdapter<FeedProperties> {

	public EditFeedRowAdapter(Activity act, int layoutId, List<FeedProperties> feeds) {
		super(act, layoutId, R.id.edit_feed_name, feeds);
	}

	@Override
	String getText(FeedProperties feed) {
		return feed.getName();
	}

	@Override
	int getSelectedPosition() {
		// Read on every getView, so a change to currentEditingFeed shows only once the list
		// redraws; -1 matches no row.
		return CurrentState.currentEditingFeed;
	}

}
