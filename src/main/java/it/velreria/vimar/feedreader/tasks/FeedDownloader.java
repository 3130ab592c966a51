/*
 * Downloads and parses a feed off the UI thread and hands the result to FeedReaderActivity:
 * onPreExecute shows the activity's progress bar, doInBackground opens the URL and passes its
 * stream through a SAX parser to a FeedHandler, and onPostExecute hides the bar and lays out
 * either the parsed feed or an empty one. The static lastClicked field points to the most recently
 * constructed downloader, so a task replaced by a newer one skips parsing and leaves the layout
 * untouched when it finishes.
 */
package it.velreria.vimar.feedreader.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import it.velreria.vimar.feedreader.R;
import it.velreria.vimar.feedreader.activities.FeedReaderActivity;
import it.velreria.vimar.feedreader.beans.Feed;
import it.velreria.vimar.feedreader.handlers.FeedHandler;

import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/*
 *  AsyncTask used for getting the feed in a background thread and then displaing them without blocking the app
 */

public class FeedDownloader extends AsyncTask <String, Void, Boolean> {

	private FeedHandler myXMLHandler;
	private FeedReaderActivity act;
	private AlertDialog alert;
	private static FeedDownloader lastClicked;
	
	public FeedDownloader(FeedReaderActivity act) {
		this.act =  act;
		lastClicked = this;
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setMessage(FeedReaderActivity.getContext().getResources().getString(R.string.dialog_error_download_feed))
		       .setCancelable(false)
		       .setPositiveButton(FeedReaderActivity.getContext().getResources().getString(R.string.label_ok), new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		           }
		       });
		
		// The error dialog is built in advance with the activity as its context and is shown only
		// by onPostExecute after a failure.
		alert = builder.create();
	}
	
	@Override
	protected Boolean doInBackground(String... url) {
				
		try {
			
			// Only the first argument given to execute is used; a missing or malformed URL, a
			// connection failure or a parse error all end in the catch and return false.
			URL sourceUrl = new URL(url[0]);
						
			URLConnection ucon = sourceUrl.openConnection();
			 
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// the handlers match on localName, which only a namespace-aware parser fills in
			spf.setNamespaceAware(true);
			
			SAXParser sp = spf.newSAXParser();
			
			XMLReader xr = sp.getXMLReader();
			
			// do not resolve external entities from remote feeds
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	
			myXMLHandler = new FeedHandler();
			
			xr.setContentHandler(myXMLHandler);
			
			// A task that is no longer the latest returns true without reading the stream, and
			// onPostExecute then ignores its result.
			if(lastClicked == this) {
				xr.parse(new InputSource(ucon.getInputStream()));
			}
			
		} catch (Exception e) {
			
			return false;
			
		}
		
		return true;
		
	}
	
	@Override
	protected void onPreExecute() {
		
		act.progbar.setVisibility(ProgressBar.VISIBLE);
		
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
	
		// The progress bar is hidden on every completion, including that of a replaced task.
		act.progbar.setVisibility(ProgressBar.INVISIBLE);
		
		if (result && lastClicked == this) {
			act.layoutItems(myXMLHandler.getFeed());
		} else if (!result && lastClicked == this) {
			// On failure the screen is first given an empty Feed, then the error dialog is shown.
			act.layoutItems(new Feed());
			alert.show();
		}
			
	}

	
}
