package it.velreria.vimar.feedreader.preferences;

import android.content.Context;

import it.velreria.vimar.feedreader.beans.FeedProperties;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Observable;

/**
 *  User preferences object, implements Serializable and Observable, this class is used to access and
 *  modify the feedlist. When the feedlist changes calls notifyObservers function for each Observer.
 */

public class UserPreferences extends Observable implements Serializable{

	
	private static final long serialVersionUID = 696658955145047384L;
	
	/**
	 * The singleton is created lazily, and its creation is not synchronized.
	 */
	private static UserPreferences instance = null;
	
	/**
	 * The list stays null until restoreState runs. Adding, modifying or reading a feed before then
	 * throws NullPointerException.
	 */
	private LinkedList<FeedProperties> feedlist=null;
							
	private UserPreferences() {
		
	}

	/**
	 * Used for getting a reference to the unique UserPreferences instance present in the app (singleton)
	 * @return the reference to the UserPreferences instance
	 */
	
	public static UserPreferences getInstance() {
		if (instance == null) {
			instance = new UserPreferences();
			
		}
		return instance;
	}
	
	/**
	 * This function is used to add a feed in the linked list, notifying all
	 * the observers that the list has changed
	 * @param url	URL of the feed
	 * @param name	Name of theFeed
	 */
	
	public void addFeed(String url,String name){
		
		// setChanged() must precede notifyObservers(), otherwise Observable notifies nobody.
		feedlist.add(new FeedProperties(url, name));
		
		this.setChanged();
		notifyObservers();
		
	}
	
	/**
	 * This function is used to edit a Feed with the params passed if a feed at the specified 
	 * @param location	Location in FeedList of the feed to be modify
	 * @param url		New url to be set
	 * @param name		New name to be set
	 */

	public void modifyFeed(int location,String url,String name) {
		
		// LinkedList.get throws IndexOutOfBoundsException for a bad location. The null check only
		// skips null entries stored in the list.
		FeedProperties f = feedlist.get(location);
			
		if (f != null) {
			
			f.setName(name);
			f.setUrl(url);
			
			this.setChanged();
			notifyObservers();
			
		}
		
	}

	/**
	 * Delete a feed at the speciifed position
	 * @param position Position of the Feed to be Deleted
	 * @return false If it Fails deleting the Feed , true if Succeeded
	 */
	
	public boolean removeFeed(int position) {
		
		try {
			// An out-of-range position returns false without notifying observers.
			feedlist.remove(position);
			this.setChanged();
			notifyObservers();
		} catch (IndexOutOfBoundsException e) {
			return false;
		}
						
		return true;
		
	}
	
	public FeedProperties getFeed(int location) {
		return feedlist.get(location);
	}
	
	public LinkedList<FeedProperties> getFeedList() {
		// This returns the live list, so changes made through it notify no observer.
		return feedlist;
	}

	@SuppressWarnings("unchecked")
	public void restoreState(Context ctx) {
		
		try (FileInputStream fis = ctx.openFileInput("preferences.dat")) {
			
			ObjectInputStream in = new ObjectInputStream(fis);
			// Any failure, including a missing file on first run, leaves an empty list.
			feedlist = (LinkedList<FeedProperties>) in.readObject();
			in.close();
			
		}catch (Exception e) {
		   
			feedlist = new LinkedList<FeedProperties>();
			
		} 
				
	}
	
	public void saveState(Context ctx) {
	
		try (FileOutputStream fos = ctx.openFileOutput("preferences.dat",Context.MODE_PRIVATE)) {
			
			// MODE_PRIVATE replaces the previous file. On error the stack trace is printed and the
			// in-memory list is kept.
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(feedlist);
			out.close();
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	

	/**	Move Up the feed with the index of the "location" param. In case of error 
	 * 	(index out of the list bounds) it returns the same value of "location"
	 * @param location 		Position in the Feed List	
	 * @return		The new position after the move if it Succeeded , The same location if failed
	 */
	
	public int moveUp(int location) {
		
		try {
			
			// For example, moveUp(3) swaps entries 3 and 2 and returns 2. moveUp(0) throws inside
			// swap and returns 0 without notifying.
			Collections.swap(feedlist, location, location-1);
			this.setChanged();
			notifyObservers();
			return location-1;
			
		} catch (IndexOutOfBoundsException e) {
			return location;
		}
		
	}
	
	/**
	 * Move the feed in the location specified position down and return the new position of the moved
	 * feed; if the location is at the end of the list the same location is returned
	 * @param location the location of the feed to be moved
	 * @return the new location of the moved feed
	 */
	
	public int moveDown(int location) {
		
		try {
			
			// At the last index the swap throws, so the same location is returned and no observer
			// is notified.
			Collections.swap(feedlist, location, location+1);
			this.setChanged();
			notifyObservers();
			return location+1;
			
		} catch (IndexOutOfBoundsException e) {
			return location;
		}
		
	}

}
