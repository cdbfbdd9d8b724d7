/*
 * Shows the stored appointments as a list split into one section per month and year, and opens a
 * detail screen for the tapped entry. fillListView loads every entry from the agenda service,
 * groups the entries into an insertion-ordered map keyed by localized month name and year, wraps
 * each group in an AgendaViewAdapter and hands the groups as sections to a SeparatedListAdapter.
 * onCreateView fills the list once and sets _justCreated, so the onResume that follows skips a
 * second fill. Later resumes rebuild the whole list through refresh. Each row shows a date badge
 * and a short time, and rows for past appointments are greyed.
 */
package com.valtalia.mobile.drjob.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.activities.AgendaDetailActivity;
import com.valtalia.mobile.drjob.activities.IntentConstants;
import com.valtalia.mobile.drjob.api.DrJobAgendaService;
import com.valtalia.mobile.drjob.components.CalendarView;
import com.valtalia.mobile.drjob.model.RendezVous;
import com.valtalia.mobile.drjob.util.SeparatedListAdapter;
import com.valtalia.mobile.drjob.util.StringUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class AgendaFragment extends BaseFragment {
	
	/**
	 * Set to true at the end of onCreateView and cleared by the next onResume, so only the resumes
	 * after the first one reload the list.
	 */
	private boolean				_justCreated = false;
	private ListView            _listView;
	private TextView            _noEvtTextView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_agenda, null);
		_listView = (ListView)result.findViewById(android.R.id.list);
		_noEvtTextView = (TextView)result.findViewById(R.id.agenda_list_noevt_text);
		// Both views must already be found here, because fillListView writes to them; _justCreated
		// is set only after the first fill.
		fillListView();
		_justCreated = true;
		return result;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// On first display onResume runs right after onCreateView, so refreshing here would build
		// the same list twice.
		if (!_justCreated) {
			refresh();
		}
		_justCreated = false;
	}
	
	public int getTitleRessourceId()
	{
		return R.string.agenda;
	}
	
	/**
	 * Returns every RendezVous row ordered by the ZDATE column, ascending.
	 */
	public static List<RendezVous> getAll() {
		  return new Select()
		    .from(RendezVous.class)
		    .orderBy("ZDATE ASC")
		    .execute();
		}
	
	private void fillListView() {
		// The list view is null until onCreateView has run, so an earlier refresh call does
		// nothing.
		if (_listView != null) {
			// LinkedHashMap keeps keys in first-seen order, so the sections follow the order of
			// the service's list rather than the alphabetical order of the key text.
			HashMap<String, List<RendezVous>> rdvByMonthMap = new LinkedHashMap<String, List<RendezVous>>();
			// Liste globale, qui contient des sous-listes (une par mois)
			SeparatedListAdapter adapter = new SeparatedListAdapter(getActivity());
			// Récupération de l'ensemble des rendez-vous
			DrJobAgendaService service = new DrJobAgendaService();
			List<RendezVous> allEntries = service.getRendezVous();
			// On an empty list the message is shown and the list is hidden, but the list still
			// receives an empty adapter below.
			if (allEntries.size() == 0) {
				this._noEvtTextView.setVisibility(View.VISIBLE);
				this._listView.setVisibility(View.INVISIBLE);
			}
			else {
				this._noEvtTextView.setVisibility(View.INVISIBLE);
				this._listView.setVisibility(View.VISIBLE);
			}
			// Pour chacun des rendez-vous, on crée ou on récupère la "liste" qui lui correspond (sous-liste du mois)
			for (RendezVous rdv : allEntries) {
				Calendar cal = GregorianCalendar.getInstance();
				cal.setTimeInMillis(rdv.getDateTimestamp());
				String month = StringUtils.capitalizeFirst(cal.getDisplayName(GregorianCalendar.MONTH, Calendar.LONG, Locale.getDefault()));
				String year = Integer.toString(cal.get(GregorianCalendar.YEAR));
				// Key example: an appointment in March under an English default locale gives
				// "March " followed by its four-digit year, so the same month in two different
				// years gives two sections.
				String key = month + " " + year;
				// Entries sharing a key are appended, so inside a section they keep the order of
				// the service's list.
				if (rdvByMonthMap.containsKey(key)) {
					rdvByMonthMap.get(key).add(rdv);
				}
				else {
					List<RendezVous> rdvs = new ArrayList<RendezVous>();
					rdvs.add(rdv);
					rdvByMonthMap.put(key, rdvs);
				}
			}
			// On adapte maintenant chacune des listes de rendez-vous
			for (String key : rdvByMonthMap.keySet()) {
				AgendaViewAdapter agendaViewAdapter = new AgendaViewAdapter(getActivity(), rdvByMonthMap.get(key));
				adapter.addSection(key, agendaViewAdapter);
			}
			// Each refresh builds and sets a new adapter and a new click listener, replacing the
			// previous ones.
			_listView.setAdapter(adapter);
			_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				public void onItemClick(AdapterView<?> adapterView,
										View view, 
										int position, 
										long id) {
					// Le rendez-vous est transmis par son ID
					RendezVous rendezVous = (RendezVous)adapterView.getItemAtPosition(position);
					// Only the database id is passed, so the detail activity reloads the
					// appointment itself.
					Intent intent = new Intent(getActivity(), AgendaDetailActivity.class);
					Long rdvId = rendezVous.getId();
					// Only the database id travels; the detail activity must read the Long under
					// the same key.
					intent.putExtra(IntentConstants.AGENDA_ACTIVITY_RDV_EXTRA, rdvId);
					AgendaFragment.this.startActivity(intent);
				}
			});
		}
	}
	
	@Override
	public void refresh() {
		fillListView();
	}
	
	/**
	 * Adapter for one month's appointments. It stores the list it is given, so removeEntry also
	 * changes the list it was built from.
	 */
	class AgendaViewAdapter extends BaseAdapter {
		private static final String			TAG = "AgendaViewAdapter";
	
		List<RendezVous>					_entries;
		public Activity						_context;
		public LayoutInflater				_inflater;
	    /**
	     * Background colours, white and a pale blue-grey, taken in turn by row position.
	     */
	    private int[]						_colors = new int[] { 0xffffffff, 0xfff4f8fa };
	    
		public AgendaViewAdapter(Activity context, List<RendezVous> entries) {
			_entries = entries;
			_context = context;
			_inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	
		public int getCount() {
			return _entries.size();
		}
		public Object getItem(int position) {
			return _entries.get(position);
		}
		public long getItemId(int position) {
			// Every row reports id 0, and the click handler reads the item, not this id.
			return 0;
		}
		
		
	/**
	 * A recycled convertView brings its cached ViewHolder as its tag; otherwise the row is
	 * inflated and its child views are cached. Because a reused row keeps its old state, every
	 * field below is set on each bind, including the grey frame's visibility in both branches.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			// Reutilisation des vues
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = _inflater.inflate(R.layout.agenda_listview_item, null);
				// Views
				viewHolder.iconImgView = (ImageView) convertView.findViewById(R.id.iconImageView);
				viewHolder.companyTextView = (TextView) convertView.findViewById(R.id.companyTextView);
				viewHolder.jobTextView = (TextView) convertView.findViewById(R.id.jobTextView);
				viewHolder.locationTextView = (TextView) convertView.findViewById(R.id.locationTextView);
				viewHolder.calendarView = (CalendarView) convertView.findViewById(R.id.calendarView);
				viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
				viewHolder.greyFrame = (FrameLayout) convertView.findViewById(R.id.agenda_listview_item_grayframe);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// Recuperation des donnees
			RendezVous entry = _entries.get(position);
			viewHolder.companyTextView.setText(entry.getCompany());
			viewHolder.jobTextView.setText(entry.getJob());
			viewHolder.locationTextView.setText(entry.getPlace());
			// Generation de l'image de date
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTimeInMillis(entry.getDateTimestamp());
			CalendarView calendarView = viewHolder.calendarView;
			// The day name, the day of the month and the month name all come from the entry's
			// timestamp, read in the default time zone and locale.
			calendarView.setDay(StringUtils.capitalizeFirst(cal.getDisplayName(GregorianCalendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())));
			calendarView.setDayNum(Integer.toString(cal.get(GregorianCalendar.DAY_OF_MONTH)));
			calendarView.setMonth(StringUtils.capitalizeFirst(cal.getDisplayName(GregorianCalendar.MONTH, Calendar.LONG, Locale.getDefault())));
			
			DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
			// Appointments earlier than the current time, read again on each bind, get the grey
			// overlay.
			if (cal.before(Calendar.getInstance())) {
				final FrameLayout gFrame = viewHolder.greyFrame;
				final ViewGroup p = (ViewGroup)gFrame.getParent();
				ViewTreeObserver vto = p.getViewTreeObserver(); 
				// The row parent's height is known only after layout, so the frame's height is
				// copied from it in a one-shot global layout listener.
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
				    @Override
				    public void onGlobalLayout() {
						// Runs once, on the layout that follows this bind; a later bind adds its own.
						p.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				    	int h = p.getHeight();
						// Set only on a change: each set asks for a new layout.
						if (gFrame.getLayoutParams().height != h) {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
						gFrame.setLayoutParams(params);
						}
				    } 
				});
				viewHolder.greyFrame.setVisibility(View.VISIBLE);
			}
			else {
				// INVISIBLE rather than GONE keeps the frame's layout space while hiding it.
				viewHolder.greyFrame.setVisibility(View.INVISIBLE);
			}
			
			// The row reads " à " followed by the short time in the default locale, for example "
			// à 14:30" in a 24-hour locale.
			viewHolder.timeTextView.setText(" à " + format.format(entry.getDateTimestamp()));
	
			// Position 0 takes white, 1 takes the pale colour, 2 takes white again, and so on.
			int colorPos = position % _colors.length;
	        convertView.setBackgroundColor(_colors[colorPos]);
			
			return convertView;
		}
		
		/**
		 * Removes the entry from the stored list and redraws the rows. An index out of range
		 * throws.
		 */
		public void removeEntry(int index) {
			_entries.remove(index);
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Cache of one row's child views, stored as that row's tag so that findViewById runs only when
	 * a row is inflated.
	 */
	public static class ViewHolder {
		public ImageView 		iconImgView;
		TextView 				companyTextView;
		TextView 				jobTextView;
		TextView 				locationTextView;
		public CalendarView 	calendarView;
		TextView 				timeTextView;
		FrameLayout				greyFrame;
		public int 				index;
	}
}
