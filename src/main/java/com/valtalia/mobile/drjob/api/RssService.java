/*
 * Fetches news items about each appointment's company from an RSS feed and keeps them per
 * appointment in the local database. syncAllRendezVous first refreshes the appointments from the
 * calendar through DrJobAgendaService, then fetches each one's feed. getFeeds either reads the
 * stored items or, with sync set, replaces them with freshly parsed ones, falling back to the
 * stored items when parsing fails.
 */
package com.valtalia.mobile.drjob.api;

import android.net.Uri;
import android.util.Log;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.valtalia.mobile.drjob.model.RendezVous;
import com.valtalia.mobile.drjob.model.RendezVousRssItem;
import com.valtalia.mobile.drjob.util.FeedMessage;
import com.valtalia.mobile.drjob.util.FeedParserException;
import com.valtalia.mobile.drjob.util.SaxFeedParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RssService {

	private static final String TAG = "RssService";

	public void syncAllRendezVous() {

		// get all rendezvous
		List<RendezVous> rendezVous = new DrJobAgendaService().getRendezVous();

		if (!rendezVous.isEmpty()) {
			for (RendezVous rdv : rendezVous)
				getFeeds(rdv, true);
		}
	}

	public List<RendezVousRssItem> getFeeds(RendezVous rendezVous, boolean sync) {

		List<RendezVousRssItem> items = new ArrayList<RendezVousRssItem>();

		if (!sync) {
			items = getRssFromDb(rendezVous);
		} else {

			try {

				// The company name is lower-cased and URL-encoded as the search query, so spaces
				// or accents stay inside one parameter.
				String feedUrl = "http://news.google.fr/news/feeds?q="
						+ Uri.encode(rendezVous.getCompany().toLowerCase()) + "&output=rss";
				Log.i(TAG, feedUrl);
				SaxFeedParser parser = new SaxFeedParser(feedUrl);
				List<FeedMessage> messages = parser.parse();

				// Stored items are deleted only when the feed returned messages, so an empty feed
				// keeps the old rows, though this call then returns an empty list.
				if (!messages.isEmpty()) {
					// delete previous items
					deletePreviousItems(rendezVous);

					// convert to RendezVousRssItem and save in db
					for (FeedMessage message : messages) {

						// Each item gets the fetch time and the message time, both in epoch
						// milliseconds.
						RendezVousRssItem rssItem = new RendezVousRssItem(
								rendezVous.getId(), message.getTitle(),
								message.getDescription(), message.getLink()
										.toString(), new Date().getTime(),
								message.getDate().getTime());
						rssItem.save();
						items.add(rssItem);
					}

				}
				else 
					Log.i(TAG, "No message found");
				

			} catch (FeedParserException e) {
				e.printStackTrace();
				// fall back on the stored items
				items = getRssFromDb(rendezVous);
			}
		}
		return items;
	}

	private void deletePreviousItems(RendezVous rendezVous) {
		new Delete().from(RendezVousRssItem.class).where("ZRDV = ?",
				rendezVous.getId()).execute();
	}

	private List<RendezVousRssItem> getRssFromDb(RendezVous rendezVous) {
		return new Select().from(RendezVousRssItem.class)
				.where("ZRDV = ?", rendezVous.getId()).orderBy("ZDATE_PUB DESC")
				.execute();
	}

}
