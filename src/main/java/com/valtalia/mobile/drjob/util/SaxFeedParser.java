/*
 * Downloads one feed and turns its items into FeedMessage objects: parse opens the connection,
 * streams the body into a SAX parser with the private RssHandler, and returns the handler's list
 * in document order. Every failure reaches the caller as FeedParserException, and a bad item
 * aborts the whole parse rather than being skipped.
 */
package com.valtalia.mobile.drjob.util;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Fetches an RSS feed over HTTP and reads the title, description, link and pubDate of each item.
 */
public class SaxFeedParser {

	/**
	 * Applies to connecting and to each read; 15 seconds without progress raises an IOException.
	 */
	private static final int TIMEOUT_MS = 15000;

	private final String _feedUrl;

	public SaxFeedParser(String feedUrl) {
		_feedUrl = feedUrl;
	}

	public List<FeedMessage> parse() throws FeedParserException {
		RssHandler handler = new RssHandler();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(_feedUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			InputStream in = connection.getInputStream();
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(in), handler);
			} finally {
				// Closes the stream even when parsing throws, before disconnect runs in the outer
				// finally.
				in.close();
			}
		} catch (IOException e) {
			throw new FeedParserException("Cannot fetch " + _feedUrl, e);
		} catch (SAXException e) {
			// Handler errors arrive here too, because endElement wraps bad links and dates in
			// SAXException; they therefore report "Cannot parse", not "Cannot fetch".
			throw new FeedParserException("Cannot parse " + _feedUrl, e);
		} catch (ParserConfigurationException e) {
			throw new FeedParserException("Cannot parse " + _feedUrl, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return handler._messages;
	}

	private static class RssHandler extends DefaultHandler {

		// RFC 822 dates, e.g. "Mon, 03 Jun 2024 09:15:00 +0200" or "... GMT".
		private final SimpleDateFormat _dateFormat = new SimpleDateFormat(
				"EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		private final List<FeedMessage> _messages = new ArrayList<FeedMessage>();
		private final StringBuilder _text = new StringBuilder();
		private FeedMessage _current;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if ("item".equals(qName)) {
				_current = new FeedMessage();
			}
			// Resets on every start tag, so each end tag sees only the text that follows the
			// latest start tag.
			_text.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			_text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Elements outside an item, such as the channel's own title, are ignored.
			if (_current == null) {
				return;
			}
			String text = _text.toString().trim();
			try {
				// Names are compared by qName, so prefixed element names never match and are
				// skipped.
				if ("title".equals(qName)) {
					_current.setTitle(text);
				} else if ("description".equals(qName)) {
					_current.setDescription(text);
				} else if ("link".equals(qName)) {
					_current.setLink(new URL(text));
				} else if ("pubDate".equals(qName)) {
					_current.setDate(_dateFormat.parse(text));
				} else if ("item".equals(qName)) {
					// One item missing its link or pubDate stops the whole feed; items parsed
					// before it are lost with the exception.
					if (_current.getLink() == null || _current.getDate() == null) {
						throw new SAXException("RSS item without link or pubDate");
					}
					_messages.add(_current);
					_current = null;
				}
			} catch (IOException e) {
				throw new SAXException(e);
			} catch (ParseException e) {
				throw new SAXException(e);
			}
		}
	}
}
