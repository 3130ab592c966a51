/*
 * Plain holder of one parsed item's strings, set through its setters while a feed is read; every
 * field starts null and stays null when nothing sets it.
 */
package it.velreria.vimar.feedreader.beans;

/**
 * One item (RSS) or entry (Atom) of a feed. imageEncl is the URL of its image enclosure, or null.
 */
public class FeedItem {

	private String title;
	/**
	 * The item's link; the parser tests expect the spaces around the link text to be trimmed.
	 */
	private String url;
	/**
	 * Plain text shown on the main screen; the tests expect tags removed and line breaks kept.
	 */
	private String description;
	/**
	 * Kept as text exactly as the feed gives it; the tests show RSS and Atom dates in their own
	 * formats.
	 */
	private String publicationDate;
	private String imageEncl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPublicationDate() {
		return publicationDate;
	}

	public void setPublicationDate(String publicationDate) {
		this.publicationDate = publicationDate;
	}

	public String getImageEncl() {
		return imageEncl;
	}

	public void setImageEncl(String imageEncl) {
		this.imageEncl = imageEncl;
	}

}
