/*
 * Plugs the feed name and the main screen's selected-feed index into RowAdapter, which fills
 * R.id.feed_name and picks each row's background from that index.
 */
package it.velreria.vimar.feedreader.adapters;

import android.app.Activity;

import it.velreria.vimar.feedreader.R;
import it.velreria.vimar.feedreader.beans.CurrentState;
import it.velreria.vimar.feedreader.beans.FeedProperties;

import java.util.List;

/**
 * Rows of the main screen's feed list: the feed's name, the selected feed highlighted.
 */
public class FeedRowAdapter extends RowAdapter<FeedProperties> {

	public FeedRowAdapter(Activity act, int layoutId, List<FeedProperties> feeds) {
		super(act, layoutId, R.id.feed_name, feeds);
	}

	@Override
	String getText(FeedProperties feed) {
		return feed.getName();
	}

	@Override
	int getSelectedPosition() {
		// Read on every getView, so the highlight follows currentSelectedFeed only after the list
		// is redrawn.
		return CurrentState.currentSelectedFeed;
	}

}
