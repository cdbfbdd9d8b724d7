/*
 * Displays RSS items tied to rendez-vous in a list, one row per RendezVousRssItem, and reuses
 * inflated rows through a ViewHolder kept in each view's tag. getView splits each item's title on
 * " - " into a headline and a source. It formats the publication date, flattens the HTML
 * description into a single line of plain text, and alternates two background colours by position.
 * updateEntries and removeEntry change the backing list in place and then call
 * notifyDataSetChanged so the list redraws.
 */
package com.valtalia.mobile.drjob.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.model.RendezVousRssItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AgendaRssListViewAdapter extends BaseAdapter
{
	private static final String TAG = "AgendaRssListViewAdapter";

	List<RendezVousRssItem> _entries;
	public Activity _context;
	public LayoutInflater _inflater;

	/**
	 * Two opaque ARGB colours, picked by row position in getView.
	 */
	private int[]           _colors     = new int[] {0xfff4f8fa, 0xffffffff};
	/**
	 * Pattern gives a two-digit day, month and year followed by a 24-hour time, with French locale
	 * rules; the single instance is shared by every adapter.
	 */
	private static SimpleDateFormat _sdf = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.FRENCH);


	public AgendaRssListViewAdapter(Activity context, List<RendezVousRssItem> entries)
	{
		// A null list is replaced by an empty one, so getCount, getView and updateEntries never
		// meet a null list.
		if (entries == null)
		{
			_entries = new ArrayList<RendezVousRssItem>();
		}
		else
		{
			_entries = entries;
		}
		_context = context;

		// The inflater is fetched once here and reused on every getView call.
		_inflater = (LayoutInflater)_context
				    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void updateEntries(List<RendezVousRssItem> entries)
	{
		if (entries != null)
		{
			// The list is cleared and refilled rather than replaced, so the list given to the
			// constructor changes too; a null argument leaves the current rows untouched.
			_entries.clear();
			_entries.addAll(entries);
			this.notifyDataSetChanged();
		}
	}

	public int getCount()
	{
		return _entries.size();
	}

	public Object getItem(int position)
	{
		return _entries.get(position);
	}

	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;

		// With no view to recycle, the row is inflated and its three text views are looked up once
		// and cached in the holder; otherwise the holder saved in the tag is reused.
		if (convertView == null)
		{
			holder = new ViewHolder();

			convertView = _inflater.inflate(R.layout.agenda_rss_listview_item, null);
			holder.sourceTextView = (TextView)convertView.findViewById(R.id.sourceTextView);
			holder.titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
			holder.detailTextView = (TextView)convertView.findViewById(R.id.detailTextView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		RendezVousRssItem entry = _entries.get(position);
		// The source comes first, then a comma and the date; a title with no " - " gives an empty
		// source, so the line starts with ", ".
		holder.sourceTextView.setText(getSource(entry.getTitle()) + ", " + _sdf.format(entry.getDatePub()));
		holder.titleTextView.setText(getTitle(entry.getTitle()));

		// fromHtml parses the markup and toString drops the styling; newlines, non-breaking spaces
		// and object-replacement characters (left where images stood) become spaces so the detail
		// reads as one line, and the second trim removes spaces those replacements create at the
		// ends.
		String introText = Html.fromHtml(entry.getDescription()).toString().trim()
				           .replace('\n', ' ').replace('\u00A0', ' ').replace('\uFFFC', ' ').trim();

		holder.detailTextView.setText(introText);

		// For example, position 0 takes the first colour, position 1 white, and position 2 the
		// first colour again.
		int colorPos = position % _colors.length;
		convertView.setBackgroundColor(_colors[colorPos]);

		return convertView;
	}

	public void removeEntry(int index)
	{
		// The index must lie within the list; List.remove throws for an index out of range.
		_entries.remove(index);
		this.notifyDataSetChanged();
	}

	/**
	 * RSS items have the form [Title] - [Source]
	 */
	public String getTitle(String rssTitle)
	{
		String title = "";
		// For example, "Job fair - City News" splits into ["Job fair", "City News"] and gives "Job
		// fair"; a title without the separator gives an empty string, and any part after the
		// second is ignored.
		String[] infos = rssTitle.split(" - ");

		if (infos.length > 1)
		{
			title = infos[0];
		}

		return title;
	}

	/**
	 * RSS items have the form [Title] - [Source]
	 */
	public String getSource(String rssTitle)
	{
		String source = "";
		String[] infos = rssTitle.split(" - ");

		// Same split as getTitle, but keeps the second part: "Job fair - City News" gives "City
		// News".
		if (infos.length > 1)
		{
			source = infos[1];
		}

		return source;
	}


	public static class ViewHolder
	{
		TextView sourceTextView;
		TextView titleTextView;
		TextView detailTextView;
	}
}
