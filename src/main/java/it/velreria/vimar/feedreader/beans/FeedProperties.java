/*
 * Pairs a display name with a URL so the list of saved feeds can be written and read with Java
 * serialization.
 */
package it.velreria.vimar.feedreader.beans;

import java.io.Serializable;

/**
 * A saved feed: the name the user gave it and its URL. Stored in preferences.dat.
 */
public class FeedProperties implements Serializable {

	/**
	 * Fixed, so a saved list stays readable while the fields keep their shape.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String url;

	/**
	 * The URL comes first and the name second, the reverse of the order the screens show them.
	 */
	public FeedProperties(String url, String name) {
		this.url = url;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
