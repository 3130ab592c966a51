/*
 * Fetches one bitmap off the main thread and sets it on the given ImageView in onPostExecute,
 * which AsyncTask runs on the main thread after doInBackground returns.
 */
package it.velreria.vimar.feedreader.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/*
 *  AsyncTask that downloads an item's enclosure image in a background thread and then shows it
 */

public class ImageDownloader extends AsyncTask <String, Void, Bitmap> {

	private ImageView imageView;

	/**
	 * @param act the screen that shows the image
	 * @param imageView where the image is shown
	 */
	public ImageDownloader(Activity act, ImageView imageView) {
		this.imageView = imageView;
	}

	/**
	 * Only the first URL is used. A null URL (an item without image) or any failure gives no
	 * bitmap.
	 */
	@Override
	protected Bitmap doInBackground(String... url) {

		if (url[0] == null)
			return null;

		try {
			// Any exception, a malformed URL included, ends in the catch below with no bitmap.
			InputStream in = new URL(url[0]).openStream();
			try {
				// decodeStream returns null for data it cannot decode, which onPostExecute treats
				// the same as a failed download.
				return BitmapFactory.decodeStream(in);
			} finally {
				// Closes the stream whether decoding returned or threw.
				in.close();
			}
		} catch (Exception e) {
			// Failures are swallowed: the view simply keeps what it showed before.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {

		// Nothing is shown when there was no image or the download failed.
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
	}

}
