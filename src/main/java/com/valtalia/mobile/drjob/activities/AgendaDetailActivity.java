/*
 * Shows one appointment, loaded by the id in the launching intent, as a three-page pager: a map
 * with a pin at the appointment's place, an editable notes page, and a list of RSS items fetched
 * for it. onCreate builds the custom action bar and calls displayPager, which inflates the three
 * page views and starts the first feed fetch. onResume reloads the appointment each time the
 * screen becomes visible and fills the header, date, notes and map from it. When the place has no
 * latitude, a background geocoding task looks it up, and on a single match it saves the
 * coordinates and redraws the map. Tapping the pin offers driving directions from the last tracked
 * user location.
 */
package com.valtalia.mobile.drjob.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.adapters.AgendaRssListViewAdapter;
import com.valtalia.mobile.drjob.api.DrJobAgendaService;
import com.valtalia.mobile.drjob.api.RssService;
import com.valtalia.mobile.drjob.components.CalendarView;
import com.valtalia.mobile.drjob.components.EditTextViewBackEvent;
import com.valtalia.mobile.drjob.components.ViewPagerMap;
import com.valtalia.mobile.drjob.model.RendezVous;
import com.valtalia.mobile.drjob.model.RendezVousRssItem;
import com.valtalia.mobile.drjob.util.LatLonPoint;
import com.valtalia.mobile.drjob.util.StringUtils;
import com.cyrilmottier.polaris.Annotation;
import com.cyrilmottier.polaris.MapCalloutView;
import com.cyrilmottier.polaris.PolarisMapView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class AgendaDetailActivity extends SherlockMapActivity {

	/**
	 * Custom action bar layout holding the title text and the right-hand save button that
	 * updateRightBarButton shows or hides.
	 */
	private View _actionBarView;
	/**
	 * The three page views are inflated once in displayPager and kept here, so the pager adapter
	 * hands out the same instances each time it builds a page.
	 */
	private View _rssView;
	private View _noteView;
	private View _mapViewView;
	/**
	 * Set inside displayPager, so onStart and onResume depend on onCreate having reached that
	 * call.
	 */
	private PolarisMapView _mapView;
	private RadioGroup _pageRadioGroup;

	private static final String TAG = "AgendaDetailActivity";
	//The displayed rdv
	private RendezVous _rendezVous;

	private ViewPagerMap _viewPager;

	//Views for RSS
	private PullToRefreshListView _rssPullRefreshListView;
	private ListView _rssListView;
	private AgendaRssListViewAdapter _agendaRssListViewAdapter;
	private TextView _emptyRssTextView;
	/**
	 * Latest fix from the map's tracking listener; it stays null until the first fix, and until
	 * then the directions dialog does nothing.
	 */
	private Location _currentUserLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_agenda_detail);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		_actionBarView = this.getLayoutInflater().inflate(R.layout.actionbar_agenda_detail,null);
		actionBar.setCustomView(_actionBarView);

		ImageButton checklistImageButton = (ImageButton) findViewById(R.id.checklistImageButton);
		checklistImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AgendaDetailActivity.this,CheckListActivity.class);
				AgendaDetailActivity.this.startActivity(intent);
			}
		});

		// -1 is the default returned when the extra is absent; it is treated as "no appointment".
		Long rdvId = getIntent().getLongExtra(IntentConstants.AGENDA_ACTIVITY_RDV_EXTRA, -1);
		// Check if rendez Vous
		if(rdvId == -1) {
			finish();
			// Returning here skips displayPager, which dereferences _rendezVous.
			return;
		}
		//Get rdv
		DrJobAgendaService service = new DrJobAgendaService();
		// Loaded here because displayPager reads the company name and starts the feed task with
		// this object; onResume loads it again.
		_rendezVous = service.getRendezVous(rdvId);


		// Save button: copies the note text into the appointment, persists it, hides the button,
		// closes the keyboard and moves focus to a dummy view so the note field loses focus; the
		// next tap on the note field gains focus again and shows the button.
		Button rightButton = (Button) actionBar.getCustomView().findViewById(R.id.action_bar_right_btn);
		rightButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				EditTextViewBackEvent noteEditText = (EditTextViewBackEvent) _noteView.findViewById(R.id.noteEditText);
				_rendezVous.setNotes(noteEditText.getText().toString());
				new DrJobAgendaService().updateRendezVous(_rendezVous);
				updateRightBarButton(false);
				InputMethodManager imm = (InputMethodManager) AgendaDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(AgendaDetailActivity.this.getCurrentFocus().getWindowToken(), 0);
				_noteView.findViewById(R.id.dummyFocusable).requestFocus();
			}
		});	

		// Must run in onCreate: it assigns _mapView and _noteView, which onStart and onResume use.
		displayPager();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Forwards the activity lifecycle to the map view created in displayPager.
		_mapView.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		_mapView.onStop();
	}

	/**
	 * Reloads the appointment on every resume, so changes made in NewRdvActivity (started from
	 * onEditRdvClick) are shown when the user comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Long rdvId = getIntent().getLongExtra(IntentConstants.AGENDA_ACTIVITY_RDV_EXTRA, -1);
		// Check if rendez Vous
		if(rdvId == -1) {
			finish();
		}
		//Get rdv
		DrJobAgendaService service = new DrJobAgendaService();
		_rendezVous = service.getRendezVous(rdvId);

		//Disable save notes button
		updateRightBarButton(false);


		//Set action bar title
		TextView textView = (TextView) _actionBarView.findViewById(R.id.action_bar_title);
		textView.setText(_rendezVous.getCompany());

		//Set rdv info
		TextView companyTextView = (TextView) findViewById(R.id.companyTextView);
		companyTextView.setText(_rendezVous.getCompany());

		TextView jobTextView = (TextView) findViewById(R.id.jobTextView);
		jobTextView.setText(_rendezVous.getJob());

		TextView locationTextView = (TextView) findViewById(R.id.locationTextView);
		locationTextView.setText(_rendezVous.getPlace());

		Calendar cal = GregorianCalendar.getInstance();
		// The timestamp is in milliseconds; the Calendar uses the default time zone and locale.
		cal.setTimeInMillis(_rendezVous.getDateTimestamp());

		//Display date widget/////////////////////////
		CalendarView calendarView = (CalendarView)findViewById(R.id.calendarView);
		// Day and month names come in the device's language with the first letter capitalized;
		// DAY_OF_MONTH gives the plain day number, such as "5".
		calendarView.setDay(StringUtils.capitalizeFirst(
				cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())));
		calendarView.setDayNum(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));
		calendarView.setMonth(StringUtils.capitalizeFirst(
				cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())));
		//////////////////////////////////////////////////////////////////////////////

		//Display time widget/////////////////////////
		DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
		TextView timeTextView = (TextView) findViewById(R.id.timeTextView);		
		// Short time style in the device locale, for example " à 14:30".
		timeTextView.setText(" à " + format.format(_rendezVous.getDateTimestamp()));
		//////////////////////////////////////////////////////////////////////////////
		if(_rendezVous != null && _rendezVous.getPlaceLatitude() == 0) {
			Log.i(TAG, "------> No long lat for this place, Checking location");
			//No lat/long, try to get them from the geocoder
			CheckLocationTask checkLocationTask = new CheckLocationTask();
			checkLocationTask.execute(_rendezVous.getPlace());
		}

		// The placeholder image shows only when the saved notes are null or empty; otherwise the
		// notes fill the edit field.
		ImageView noNoteImageView = (ImageView) _noteView.findViewById(R.id.noNoteImageView);
		//Display Note
		if(_rendezVous.getNotes() != null && _rendezVous.getNotes().length() > 0) {
			noNoteImageView.setVisibility(View.GONE);
			EditTextViewBackEvent noteEditText = (EditTextViewBackEvent) _noteView.findViewById(R.id.noteEditText);
			noteEditText.setText(_rendezVous.getNotes());
		} else {
			noNoteImageView.setVisibility(View.VISIBLE);
		}

		// Runs on every resume, so the listeners and the single pin are set again each time.
		displayMapInfo();
	}

	/**
	 * Enables user tracking and keeps each new fix, registers the pin callbacks, sets the
	 * annotation list to one pin built from the appointment's coordinates, and centers the map
	 * there. It is called from onResume and from CheckLocationTask after a successful geocode.
	 */
	private void displayMapInfo() {
		//Enable user tracking and keep the user location
		_mapView.setUserTrackingButtonEnabled(true, new LocationListener() {			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			@Override
			public void onProviderEnabled(String provider) {
			}
			@Override
			public void onProviderDisabled(String provider) {
			}			
			@Override
			public void onLocationChanged(Location location) {
				// Kept only for building the directions link in createItinaryDialog.
				_currentUserLocation = location;
			}
		});

		//Set listener
		_mapView.setOnRegionChangedListenerListener(new PolarisMapView.OnRegionChangedListener() {

			@Override
			public void onRegionChangeConfirmed(PolarisMapView mapView) {
			}

			@Override
			public void onRegionChanged(PolarisMapView mapView) {								
			}
		});

		_mapView.setOnAnnotationSelectionChangedListener(new PolarisMapView.OnAnnotationSelectionChangedListener() {
			@Override
			public void onAnnotationSelected(PolarisMapView mapView, MapCalloutView calloutView,
					int position, Annotation annotation) {
				Log.i(TAG, "Annotation selected");
				//Set annotation specific params
				calloutView.setDisclosureEnabled(true);
				calloutView.setVisibility(View.VISIBLE);
				calloutView.setClickable(true);

				// The snippet is the appointment's place text; with no text, the left accessory
				// view is removed from the callout.
				if(TextUtils.isEmpty(annotation.getSnippet())) {
					calloutView.setLeftAccessoryView(null);
				}
			}

			@Override
			public void onAnnotationDeselected(PolarisMapView mapView, MapCalloutView calloutView,
					int position, Annotation annotation) {
				Log.i(TAG, "Annotation deselected");				
			}

			@Override
			public void onAnnotationClicked(PolarisMapView mapView, MapCalloutView calloutView,
					int position, Annotation annotation) {
				Log.i(TAG, "Annotation clicked");
				// Clears the selection (-1) so the callout closes before the dialog appears.
				_mapView.setSelectedAnnotation(-1);
				createItinaryDialog().show();
			}
		});

		//Create point for the rdv
		LatLonPoint latLong = new LatLonPoint(_rendezVous.getPlaceLatitude(), _rendezVous.getPlaceLongitude());
		ArrayList<Annotation> annotations = new ArrayList<Annotation>();
		Annotation annotation = new Annotation(latLong, _rendezVous.getCompany(), _rendezVous.getPlace());
		annotations.add(annotation);

		_mapView.setAnnotations(annotations, R.drawable.rdv_pin);
		//Focus map on rdv location
		_mapView.getController().animateTo(latLong);
		// Fixed zoom level 18 whenever the map is refreshed.
		_mapView.getController().setZoom(18);
	}


	/**
	 * Builds a cancelable confirmation dialog; its positive button opens a maps URL from the
	 * user's position to the appointment. If there is no user fix yet or the appointment latitude
	 * is 0, the button only dismisses the dialog.
	 */
	private Dialog createItinaryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_dialog_title);
		builder.setMessage(R.string.start_itinary_to_destination);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.start_itinary,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						//Start maps with itinary from current to rdv location
						if(_currentUserLocation != null && _rendezVous.getPlaceLatitude() != 0) {

							// Coordinates are joined with Java's default number formatting: user
							// 48.85, 2.35 and appointment 45.76, 4.83 give
							// saddr=48.85,2.35&daddr=45.76,4.83.
							String startLocation = _currentUserLocation.getLatitude()+","+_currentUserLocation.getLongitude();
							String endLocation = _rendezVous.getPlaceLatitude()+","+_rendezVous.getPlaceLongitude();

							Intent intent = new Intent(Intent.ACTION_VIEW, 
									Uri.parse("http://maps.google.com/maps?saddr=" + startLocation +"&daddr=" + endLocation));
							startActivity(intent);
						}

					}
				});

		return builder.create();
	}


	/**
	 * Has the View-parameter signature of a click handler; passes this appointment's id to
	 * NewRdvActivity under the same extra key this screen reads, with a slide-up transition.
	 */
	public void onEditRdvClick(View v) {
		Intent intent = new Intent(AgendaDetailActivity.this,NewRdvActivity.class);
		Long rdvId = _rendezVous.getId();
		intent.putExtra(IntentConstants.AGENDA_ACTIVITY_RDV_EXTRA, rdvId);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}

	/**
	 * true makes the save button VISIBLE; false makes it GONE, so it takes no space in the action
	 * bar.
	 */
	private void updateRightBarButton(boolean visible) {
		ActionBar actionBar = getSupportActionBar();
		Button rightButton = (Button) actionBar.getCustomView().findViewById(R.id.action_bar_right_btn);
		rightButton.setVisibility(visible?View.VISIBLE:View.GONE);
	}

	/**
	 * Wires the radio group and pager to each other, attaches the adapter, starts the first feed
	 * load, then inflates the map, notes and RSS page views. The page views are inflated after the
	 * adapter is attached; the adapter reads these fields when it instantiates pages.
	 */
	private void displayPager() {
		_pageRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		_pageRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Radio id to page index: map 0, notes 1, RSS 2, matching the adapter's positions.
				switch(checkedId) {
				case R.id.radiobuttonMap :
					_viewPager.setCurrentItem(0, true);
					break;
				case R.id.radiobuttonNotes :
					_viewPager.setCurrentItem(1, true);
					break;
				case R.id.radiobuttonRss :
					_viewPager.setCurrentItem(2, true);
					break;				
				}				
			}
		});

		AgendaDetailPagerAdapter adapter = new AgendaDetailPagerAdapter(this);

		_viewPager = (ViewPagerMap) findViewById(R.id.viewPager);
		_viewPager.setAdapter(adapter);
		_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				((RadioButton)_pageRadioGroup.getChildAt(position)).setChecked(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		_viewPager.setCurrentItem(0);

		//Get rss feed of this rdv
		GetFeedsTask task = new GetFeedsTask();
		// The flag is passed straight to RssService.getFeeds: false for the first load, true for a
		// pull-to-refresh.
		task.sync = false;
		task.execute(_rendezVous);

		LayoutInflater inflater = LayoutInflater.from(this);
		//Notes View
		_noteView = inflater.inflate(R.layout.agenda_detail_note_view, null, false);
		// Final so the listeners below can use them.
		final EditTextViewBackEvent noteEditText = (EditTextViewBackEvent) _noteView.findViewById(R.id.noteEditText);
		final ImageView noNoteImageView = (ImageView) _noteView.findViewById(R.id.noNoteImageView);
		// Back key while editing drops unsaved text by restoring the saved notes, hides the save
		// button, moves focus away, and shows the placeholder again if the saved notes are empty.
		noteEditText.setOnEditTextImeBackListener(new EditTextViewBackEvent.EditTextImeBackListener() {	


			@Override
			public void onImeBack(EditTextViewBackEvent ctrl, String text) {
				noteEditText.setText(_rendezVous.getNotes());
				updateRightBarButton(false);
				_noteView.findViewById(R.id.dummyFocusable).requestFocus();

				if(_rendezVous.getNotes() != null && _rendezVous.getNotes().length() > 0) {
					noNoteImageView.setVisibility(View.GONE);
				} else {				
					noNoteImageView.setVisibility(View.VISIBLE);
				}
			}
		});

		// Only gaining focus acts: it hides the placeholder and shows the save button; losing
		// focus changes nothing here.
		noteEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					//Remove image				
					noNoteImageView.setVisibility(View.GONE);					
					System.out.println("Display save button");
					updateRightBarButton(true);
				}				
			}
		});
		//MapView
		_mapViewView = inflater.inflate(R.layout.agenda_detail_map_view, null, false);
		_mapView = (PolarisMapView) _mapViewView.findViewById(R.id.mapView);
		//RSS 
		_rssView = inflater.inflate(R.layout.agenda_detail_rss_view, null, false);
		TextView headerResultTextView = ((TextView)_rssView.findViewById(R.id.headerResultForTextView));
		// Header reads the localized resultsFor text followed by the company in quotes, such as
		// <resultsFor> "X".
		headerResultTextView.setText(getResources().getString(R.string.resultsFor) + " \"" + _rendezVous.getCompany() + "\"");
		_rssPullRefreshListView = (PullToRefreshListView)_rssView.findViewById(R.id.pull_refresh_list);

		View emptyRssView = inflater.inflate(R.layout.empty_rss_view, null, false);
		_rssPullRefreshListView.setEmptyView(emptyRssView);
		// Set a listener to be invoked when the list should be refreshed.
		_rssPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Current date and time in abbreviated form, shown as the last-updated label.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// A new task each time, since an AsyncTask instance can execute only once.
				GetFeedsTask task = new GetFeedsTask();
				task.sync = true;
				task.execute(_rendezVous);

			}
		});
		// The inner ListView wrapped by the pull-to-refresh view; the adapter and click listener
		// go on it.
		_rssListView = _rssPullRefreshListView.getRefreshableView();
		registerForContextMenu(_rssListView);

		_rssListView.setDivider(null);

		// Starts with no entries; GetFeedsTask fills it through updateEntries.
		_agendaRssListViewAdapter = new AgendaRssListViewAdapter(this,null);

		_rssListView.setAdapter(_agendaRssListViewAdapter);

		_rssListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Opens the tapped item's link in WebActivity, with its title as the bar title.
				RendezVousRssItem feedMessage = (RendezVousRssItem) adapterView.getItemAtPosition(position);
				Intent intent = new Intent(AgendaDetailActivity.this,WebActivity.class);
				intent.putExtra("URL",feedMessage.getLink());
				intent.putExtra("TITLE_BAR",feedMessage.getTitle());
				AgendaDetailActivity.this.startActivity(intent);
				//Open webview
			}
		});
	}

	/**
	 * Required by the map activity base class; this screen never draws a route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Pager adapter for exactly three pages backed by the views kept in the activity's fields.
	 * instantiateItem adds the stored view to the pager and returns it as the page key,
	 * isViewFromObject compares by identity, and destroyItem only detaches the view, so a page
	 * that is built again reuses the same view.
	 */
	private class AgendaDetailPagerAdapter extends PagerAdapter {

		public AgendaDetailPagerAdapter(Activity context) {			
		}

		@Override
		public int getCount() {
			// Map, notes and RSS pages.
			return 3;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			Log.i(TAG, "Instanciate view for pos: " +position);

			View view = null;



			switch (position) {
			case 0:				
				view = _mapViewView;
				break;
			case 1:
				view = _noteView;
				break;
			case 2:
				view = _rssView;
				break;
			}
			((ViewPager) collection).addView(view);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved.
			return null;
		}
	}

	/**
	 * Geocodes the place text in the background with a French-locale Geocoder. On the main thread,
	 * exactly one match rewrites the appointment's place and coordinates, saves it and redraws the
	 * map; several matches are only printed, and the appointment is unchanged.
	 */
	private class CheckLocationTask extends AsyncTask<String, Void, List<Address>> {

		@Override
		protected List<Address> doInBackground(String... params) {
			// Starts empty so an IOException yields an empty list and onPostExecute does nothing.
			List<Address> addresses = new ArrayList<Address>();
			Geocoder geocoder = new Geocoder(AgendaDetailActivity.this,Locale.FRENCH);
			try {
				// Asks for at most 5 candidate addresses.
				addresses = geocoder.getFromLocationName(params[0], 5);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return addresses;
		}

		@Override
		protected void onPostExecute(List<Address> addresses) {

			super.onPostExecute(addresses);
			if(addresses != null && !addresses.isEmpty() ) {
				if(addresses.size() == 1) {
					Address rdvAddress = addresses.get(0);
					// Joins the first two address lines; a single line, "12 rue X", stays as it is.
					String addressText = String.format(
							rdvAddress.getMaxAddressLineIndex() >= 1 ? "%s, %s" : "%s%s",
							rdvAddress.getMaxAddressLineIndex() >= 0 ? rdvAddress
									.getAddressLine(0) : "",
									rdvAddress.getMaxAddressLineIndex() >= 1 ? rdvAddress
											.getAddressLine(1) : "");
					//Single address found, save it on the rdv
					_rendezVous.setPlace(addressText);
					// The double coordinates are narrowed to float for storage.
					_rendezVous.setPlaceLatitude((float)rdvAddress.getLatitude());
					_rendezVous.setPlaceLongitude((float)rdvAddress.getLongitude());
					// Persists the geocoded place so later loads skip the lookup, because the
					// latitude is no longer 0.
					_rendezVous.save();
					displayMapInfo();
				} else {
					// With two to five matches none is chosen; each is written to standard output.
					for(Address address : addresses) {
						if(address != null) {
							System.out.println("---->" + address);
						}
					}
				}
			}
		}
	}

	/**
	 * Fetches the RSS items for the given appointment in the background and, back on the main
	 * thread, replaces the list contents and ends the pull-to-refresh indicator.
	 */
	private class GetFeedsTask extends AsyncTask<RendezVous, Void, List<RendezVousRssItem>> {

		/**
		 * Cleared in onPreExecute before each run; onPostExecute updates the list only while it is
		 * null.
		 */
		private Exception _exceptionResult;
		public boolean sync = false;

		@Override
		protected List<RendezVousRssItem> doInBackground(RendezVous... params) {
			RssService rssService = new RssService();
			return rssService.getFeeds(params[0],sync);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			_exceptionResult = null;
		}

		@Override
		protected void onPostExecute(List<RendezVousRssItem> messages) {
			if(_exceptionResult == null) {
				Log.i(TAG, "Nb messages: " + messages.size());
				_agendaRssListViewAdapter.updateEntries(messages);
				// Also called after the first load, so the refresh indicator is always reset after
				// a successful fetch.
				_rssPullRefreshListView.onRefreshComplete();
			} 
			super.onPostExecute(messages);
		}
	}
}
