/*
 * Checked wrapper that SaxFeedParser.parse throws, keeping the underlying I/O or parser exception
 * as its cause.
 */
package com.valtalia.mobile.drjob.util;

/**
 * A news feed could not be fetched or parsed.
 */
public class FeedParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public FeedParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
