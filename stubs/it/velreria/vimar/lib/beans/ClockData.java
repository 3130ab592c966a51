/*
 * Stand-in for the platform library's ClockData (the platform library cannot be had): the views
 * of a screen that show the time and the date.
 */
package it.velreria.vimar.lib.beans;

import android.app.Activity;
import android.widget.TextView;

public class ClockData {

	private TextView clock;
	private TextView date;

	public ClockData(Activity activity, TextView clock, TextView date) {
		this.clock = clock;
		this.date = date;
	}

	public TextView getClock() {
		return clock;
	}

	public TextView getDate() {
		return date;
	}

}
