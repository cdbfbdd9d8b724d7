/*
 * Builds the home screen list from four fixed entries made of string and drawable resources. Row 0
 * is rebuilt on each getView call. It asks DrJobAgendaService for the rendez-vous and shows either
 * entry 0's text and icon in a no-rendez-vous layout, or the next upcoming rendez-vous. That
 * second layout has a calendar view, the time, company, place and the description of the first RSS
 * item RssService returns for it. Because row 0 switches between two layouts, getItemViewType
 * keeps it out of recycling, while the other rows reuse home_listview_item through a ViewHolder.
 * Entry reads resources through the adapter's context, so entries can only be built after _context
 * is set.
 */
package com.valtalia.mobile.drjob.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.api.DrJobAgendaService;
import com.valtalia.mobile.drjob.api.RssService;
import com.valtalia.mobile.drjob.components.CalendarView;
import com.valtalia.mobile.drjob.model.RendezVous;
import com.valtalia.mobile.drjob.model.RendezVousRssItem;
import com.valtalia.mobile.drjob.util.StringUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class HomeListViewAdapter extends BaseAdapter
{
	private static final String TAG = "FeedsListViewAdapter";

	List<Entry> _entries;
	public Activity _context;
	public LayoutInflater _inflater;

	public HomeListViewAdapter(Activity context)
	{
		_context = context;

		_inflater = (LayoutInflater) _context
				    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The order of the adds is the row order; entry 0 supplies the text shown when no
		// rendez-vous lies ahead.
		_entries = new ArrayList<Entry>();

		_entries.add(new Entry(R.string.pasEntretienTitle, R.string.pasEntretienDescription, R.drawable.questions_notif_hibou));
		_entries.add(new Entry(R.string.coachMeTitle, R.string.coachMeDescription, R.drawable.home_sticker_coachme));
		_entries.add(new Entry(R.string.trainingTitle, R.string.trainingDescription, R.drawable.home_sticker_training));
		_entries.add(new Entry(R.string.chezBnpTitle, R.string.chezBnpDescription, R.drawable.home_sticker_chezbnpp));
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
		return position;
	}

	/**
	 * Row 0 has layouts of its own and is inflated on each call, so the list keeps its view
	 * from the other rows.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return position == 0 ? IGNORE_ITEM_VIEW_TYPE : 0;
	}

	public RendezVous getNextRendezVous()
	{
		// A new service and a fresh query on every call, which getView makes each time row 0 is
		// bound.
		DrJobAgendaService service = new DrJobAgendaService();
		List<RendezVous> allEntries = service.getRendezVous();
		// The list must not be null, since isEmpty is called on it; an empty list gives null.
		if (!allEntries.isEmpty())
		{
			// Returns the first rendez-vous in list order that is not in the past, so it is the
			// earliest only if the service returns them sorted; null when all are past.
			for (int i = 0; i < allEntries.size(); i++)
			{
				RendezVous rendezVous = allEntries.get(i);
				// The current instant, not the start of the day, so a rendez-vous earlier today
				// counts as past while one at this exact millisecond still counts.
				Calendar todayCal = GregorianCalendar.getInstance();
				Calendar nextRdvCal = GregorianCalendar.getInstance();
				nextRdvCal.setTimeInMillis(rendezVous.getDateTimestamp());

				if (!nextRdvCal.before(todayCal))
				{
					return rendezVous;
				}
			}
		}
		else
		{
			return null;
		}
		return null;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// Row 0 ignores convertView and inflates a new view each time, since its layout depends on
		// whether a rendez-vous exists.
		if (position == 0) //RDV management
		{
			holder = new ViewHolder();
			RendezVous nextRendezVous;

			Entry entry = _entries.get(position);
			nextRendezVous = getNextRendezVous();
			if (nextRendezVous == null)
			{ //No future rendez vous
				convertView = _inflater.inflate(R.layout.home_no_rv_listview_item, null);
				holder.iconImgView = (ImageView) convertView.findViewById(R.id.iconImageView);
				holder.iconImgView.setImageDrawable(entry.getIcon());
				holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
				holder.descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);
				convertView.setTag(holder);
				holder.titleTextView.setText(entry.getTitle());
				holder.descriptionTextView.setText(entry.getDescription());
			}
			else
			{
				convertView = _inflater.inflate(R.layout.home_rv_listview_item, null);
				holder.dateTimeTextView = (TextView) convertView.findViewById(R.id.dateTimeTextView);
				holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
				holder.descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);
				holder.rssContentTextView = (TextView) convertView.findViewById(R.id.rssContentTextView);
				convertView.setTag(holder);

				holder.iconImgView = (ImageView) convertView.findViewById(R.id.iconImageView);

				CalendarView calendarView = (CalendarView) convertView.findViewById(R.id.calendarView);
				Calendar cal = GregorianCalendar.getInstance();
				cal.setTimeInMillis(nextRendezVous.getDateTimestamp());

				// Day and month names come from the device locale in long form; the day of month
				// is shown as a plain number.
				calendarView.setDay(StringUtils.capitalizeFirst(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())));
				calendarView.setDayNum(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));
				calendarView.setMonth(StringUtils.capitalizeFirst(cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())));

				holder.calendarView = calendarView;

				// Short time style of the default locale, placed after the " - à " prefix.
				DateFormat dt = DateFormat.getTimeInstance(DateFormat.SHORT);

				holder.titleTextView.setText(nextRendezVous.getCompany());
				holder.dateTimeTextView.setText(" - à " + dt.format(nextRendezVous.getDateTimestamp()));
				holder.descriptionTextView.setText(nextRendezVous.getPlace());

				// Only the first returned item is shown, flattened to one line the same way as in
				// the agenda RSS adapter.
				List<RendezVousRssItem> items = new RssService().getFeeds(nextRendezVous, false);
				if (!items.isEmpty())
				{
					RendezVousRssItem item = items.get(0);
					String introText = Html.fromHtml(item.getDescription()).toString().trim()
							                   .replace('\n', ' ').replace('\u00A0', ' ').replace('\uFFFC', ' ').trim();
					holder.rssContentTextView.setText(introText);
				}
				else
				{
					// An empty feed shows the no-news string instead of leaving old text.
					holder.rssContentTextView.setText(R.string.no_news_available);
				}
			}
		}
		else
		{
			// Rows 1 to 3 share one layout, so recycled views and their holders are reused.
			if (convertView == null)
			{
				holder = new ViewHolder();

				convertView = _inflater.inflate(R.layout.home_listview_item, null);
				holder.iconImgView = (ImageView) convertView.findViewById(R.id.iconImageView);
				holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
				holder.descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			Entry entry = _entries.get(position);
			holder.titleTextView.setText(entry.getTitle());
			holder.descriptionTextView.setText(entry.getDescription());
			holder.iconImgView.setImageDrawable(entry.getIcon());
		}

		return convertView;
	}


	/**
	 * Non-static so its constructor can reach the adapter's _context.
	 */
	private class Entry
	{
		String _title;
		String _description;
		Drawable _icon;

		public Entry()
		{
		}

		public Entry(int titleId, int descriptionId, int iconId)
		{
			_title = _context.getResources().getString(titleId);
			_description = _context.getResources().getString(descriptionId);
			_icon = _context.getResources().getDrawable(iconId);
		}

		public String getTitle()
		{
			return _title;
		}

		public String getDescription()
		{
			return _description;
		}

		public Drawable getIcon()
		{
			return _icon;
		}
	}


	/**
	 * Row 0 fills only the fields its chosen layout has; the other rows use icon, title and
	 * description.
	 */
	public static class ViewHolder
	{
		ImageView iconImgView;
		TextView dateTimeTextView;
		TextView titleTextView;
		TextView descriptionTextView;
		TextView rssContentTextView;
		CalendarView calendarView;
	}
}
