/*
 * Plugs the item title and the selected-item index into RowAdapter, which fills R.id.item_name and
 * picks each row's background from that index.
 */
package it.velreria.vimar.feedreader.adapters;

import android.app.Activity;

import it.velreria.vimar.feedreader.R;
import it.velreria.vimar.feedreader.beans.CurrentState;
import it.velreria.vimar.feedreader.beans.FeedItem;

import java.util.List;

/**
 * Rows of the main screen's item list: the item's title, the selected item highlighted.
 */
public class ItemRowAdapter extends RowAdapter<FeedItem> {

	public ItemRowAdapter(Activity act, int layoutId, List<FeedItem> items) {
		super(act, layoutId, R.id.item_name, items);
	}

	@Override
	String getText(FeedItem item) {
		return item.getTitle();
	}

	@Override
	int getSelectedPosition() {
		// Read on every getView; -1, as the tests reset it, highlights no row.
		return CurrentState.currentSelectedItem;
	}

}
