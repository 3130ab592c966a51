/*
 * Base of the three list adapters: subclasses supply the row text and the selected index, and
 * getView builds each row from the layout and text ids given at construction. The highlight is
 * worked out again from the static selection on every call, so the adapter keeps no selection of
 * its own.
 */
package it.velreria.vimar.feedreader.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.velreria.vimar.feedreader.R;

import java.util.List;

/**
 * A list row with one text, shown highlighted when its position is the current selection of
 * CurrentState. The activities call invalidateViews() after a click so the highlight moves.
 */
abstract class RowAdapter<T> extends ArrayAdapter<T> {

	private int layoutId;
	/**
	 * Id of the TextView inside the row layout that receives getText.
	 */
	private int textId;

	RowAdapter(Activity act, int layoutId, int textId, List<T> list) {
		super(act, layoutId, list);
		this.layoutId = layoutId;
		this.textId = textId;
	}

	/**
	 * @return the text shown for the item
	 */
	abstract String getText(T item);

	/**
	 * @return the position of the highlighted row, -1 for none
	 */
	abstract int getSelectedPosition();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; its text and background are both set again below, so
		// no old highlight stays on it.
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);

		((TextView) row.findViewById(textId)).setText(getText(getItem(position)));
		// Example: with selection 2, rows 0 and 1 get background_black and row 2 gets
		// custom_theme_color; -1 never equals a position, so no row is highlighted.
		row.setBackgroundResource(position == getSelectedPosition()
				? R.color.custom_theme_color : R.color.background_black);
		return row;
	}

}
