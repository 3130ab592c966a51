package it.velreria.vimar.feedreader.beans;

/**
 * Defines variables for current application state
 */
public class CurrentState {

	/**
	 * Current feed opened
	 */
	
	public static int currentSelectedFeed=-1;
	
	/**
	 * Current post opened
	 */
	
	public static int currentSelectedItem=-1;
	
	/**
	 * Current feed being edited
	 */
	
	public static int currentEditingFeed=-1;
	
}
