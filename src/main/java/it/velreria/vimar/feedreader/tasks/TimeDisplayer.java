package it.velreria.vimar.feedreader.tasks;

import android.os.Handler;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimeDisplayer {

	/**
	 * The Handler is bound to the looper of the thread that builds this object, which is where the
	 * TextView updates run.
	 */
	private final Handler tHandler = new Handler();
	private TimerTask tTimerTask;
	private Timer t = new Timer();
	private DateFormat format = new SimpleDateFormat("HH:mm");
	private String formatedDate = "";
	private Date now;
	private TextView textView;
	
	public TimeDisplayer (TextView textView) {
	
		this.textView = textView;
		
	}
	
	public void timeTimerTask() {
		
		tTimerTask = new TimerTask() {

			@Override
			public void run() {

				// The TimerTask runs on the Timer's own thread, so the TextView update is posted
				// to the Handler.
				tHandler.post(new Runnable() {

					@Override
					public void run() {

						now = new Date();
						formatedDate = format.format(now);
						textView.setText(formatedDate);
						
					}
				});
			}
		};
		// The first update happens immediately and then every 5000 ms, so a minute change shows
		// within 5 seconds.
		t.schedule(tTimerTask, 0, 5000);
	}

	/**
	 * Ends the timer's thread and drops the updates already posted, so the owner calls this when
	 * its screen is destroyed. The timer cannot be started again afterwards.
	 */
	public void cancelTimerTask() {
		t.cancel();
		tHandler.removeCallbacksAndMessages(null);
	}
	
}
