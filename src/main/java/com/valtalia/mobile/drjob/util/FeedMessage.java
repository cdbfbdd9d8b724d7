/*
 * Carries one parsed feed item from SaxFeedParser to its callers; the link is held as a URL and
 * the date as a Date, both stored as given.
 */
package com.valtalia.mobile.drjob.util;

import java.net.URL;
import java.util.Date;

/**
 * One item of an RSS feed.
 */
public class FeedMessage {

	private String _title;
	private String _description;
	private URL _link;
	private Date _date;

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public URL getLink() {
		return _link;
	}

	public void setLink(URL link) {
		_link = link;
	}

	public Date getDate() {
		return _date;
	}

	public void setDate(Date date) {
		_date = date;
	}
}
