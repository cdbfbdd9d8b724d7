/*
 * Runs the screen that adds a rendez-vous or, when the intent carries a rendez-vous id, edits that
 * one and can delete it. onResume loads the row named by the intent and fills the form.
 * onSaveClick checks the date, company and place, copies the form into that row or a new one, and
 * hands it to a background task that stores it, fetches its feeds and then closes the screen. The
 * place is geocoded in the background when its field loses focus or the keyboard is closed with
 * back, and only a single match sets the coordinates the save copies. The date field is filled
 * through a picker dialog and parsed back with the same format.
 */
package com.valtalia.mobile.drjob.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.api.DrJobAgendaService;
import com.valtalia.mobile.drjob.api.RssService;
import com.valtalia.mobile.drjob.components.DateTimePickerDialogFragment;
import com.valtalia.mobile.drjob.components.EditTextViewBackEvent;
import com.valtalia.mobile.drjob.model.RendezVous;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewRdvActivity extends SherlockFragmentActivity implements DateTimePickerDialogFragment.DateTimePickerDialogListener {
   
	protected final static String TAG = "NewRdvActivity";
    TextView _actionBarTitle;
	TextView _companyTextView;
	ArrayList<DialogFragment> _dialogList = new ArrayList<DialogFragment>();
	TextView _jobEditText;
	EditTextViewBackEvent _locationEditText;
	TextView _notesEditText;
	
	private TextView _dateTimeTextView;
	/**
	 * The row loaded in edit mode, null in add mode; onSaveClick writes into it, so an edit keeps
	 * the same id.
	 */
	private RendezVous _rendezVous = null;

	

	/**
	 * Set only by a geocode that returns exactly one match and cleared by each new check; its
	 * coordinates go into the saved row.
	 */
	private Address _rdvAddress;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_rdv);  
        

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        View cView = getLayoutInflater().inflate(R.layout.actionbar_newrdv, null);
        actionBar.setCustomView(cView);
        
        _actionBarTitle = (TextView) cView.findViewById(R.id.action_bar_title);
        _dateTimeTextView = (TextView)findViewById(R.id.dateTimeTextView);
        _companyTextView = (TextView)findViewById(R.id.companyEditText);
        _jobEditText = (TextView)findViewById(R.id.jobEditText);
        _locationEditText = (EditTextViewBackEvent)findViewById(R.id.locationEditText);
        _notesEditText = (TextView)findViewById(R.id.notesEditText);

        // Each of the three mandatory fields gets a two-part hint: its label in black, then the
        // mandatory marker in gray.
        _dateTimeTextView.setHint(Html.fromHtml("<font size='15sp' color='black'>" + getString(R.string.dateTime) + " </font>" + "<font size='13sp' color='gray'>" + getString(R.string.mandatory_hint) + "</font>"));
		_companyTextView.setHint(Html.fromHtml("<font size='15sp' color='black'>" + getString(R.string.company) + " </font>" + "<font size='13sp' color='gray'>" + getString(R.string.mandatory_hint) + "</font>"));
		_locationEditText.setHint(Html.fromHtml("<font size='15sp' color='black'>" + getString(R.string.location) + " </font>" + "<font size='13sp' color='gray'>" + getString(R.string.mandatory_hint) + "</font>"));
        
		

			// Runs the same geocode check as the focus listener below, on the text the back event
			// passes in.
			_locationEditText.setOnEditTextImeBackListener(new EditTextViewBackEvent.EditTextImeBackListener() {
				
				@Override
				public void onImeBack(EditTextViewBackEvent ctrl, String text) {

					
				
					// The SDK test comes first because Geocoder.isPresent exists only from API
					// level 9; the && stops before calling it on older systems.
					if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) && Geocoder.isPresent()){
						(new CheckLocationTask()).execute(text);
				
					}
				}
			});
		
			
			_locationEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						Log.i(TAG, "Checking location");

					
					
				
					if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) && Geocoder.isPresent()){
						(new CheckLocationTask()).execute(_locationEditText.getText().toString());
				
					}
					}
					
				}
			});
		
	      
	     
			   _dateTimeTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDateTimePickerDialog();
					
				}	
			});
	       		   
	        
			   // Returning false leaves each editor action to the field's default handling.
			   _locationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					return false;
				}
			});
			   
    }

    @Override
	protected void onNewIntent (Intent intent) {
		// Stores the new intent so the onResume that follows reads it instead of the intent the
		// activity started with.
		setIntent(intent);
	}
    
    @Override
	protected void onResume() {
		super.onResume();

		// The row of the intent is loaded once, so the edits survive leaving the screen a while.
		if(_rendezVous != null && _rendezVous.getId() == getIntent().getLongExtra(IntentConstants.AGENDA_ACTIVITY_RDV_EXTRA, -1)){
			// Example: an intent for id 7 while row 7 is loaded returns here; id 8, or no extra
			// read as -1, goes on to load again.
			return;
		}
		// Reset because edit mode comes only from the "rendez-vous" extra, so an intent without it
		// returns to add mode.
		_rendezVous = null;
		Intent intent = getIntent();
		if(intent.hasExtra(IntentConstants.AGENDA_ACTIVITY_RDV_EXTRA)){
			// Si edition. On charge le RDV
			DrJobAgendaService service = new DrJobAgendaService();
			long rdvId = intent.getLongExtra(IntentConstants.AGENDA_ACTIVITY_RDV_EXTRA, -1);
			if(rdvId == -1){
				finish(); // Si l'id n'a pas été trouvé, on finish l'activité. Ca ne devrait pas arriver.
			}
			// The row is read directly on the main thread. Its timestamp is shown through
			// getDateFormater so that a later save can parse the text back.
			_rendezVous = service.getRendezVous(rdvId);
			
    		/*
    		 * Remplissage de la vue
    		 */
			_dateTimeTextView.setText(getDateFormater().format(new Date(_rendezVous.getDateTimestamp())));
			_companyTextView.setText(_rendezVous.getCompany());
			_locationEditText.setText(_rendezVous.getPlace());
			_jobEditText.setText(_rendezVous.getJob());
			_notesEditText.setText(_rendezVous.getNotes());
			
    		// The delete button shows only in edit mode. INVISIBLE in add mode keeps its space but
    		// takes no clicks, so onDeleteClick is reached only with a loaded row.
    		findViewById(R.id.new_rdv_delete_btn).setVisibility(View.VISIBLE);
			_actionBarTitle.setText(R.string.title_activity_modifrdv);
		}else{
			// Si ajout de RDV
			_actionBarTitle.setText(R.string.title_activity_newrdv);
			findViewById(R.id.new_rdv_delete_btn).setVisibility(View.INVISIBLE);
		}
			
	}


    /**
     * Deletes the loaded row on the main thread, then opens the main screen on its agenda tab and
     * finishes this screen.
     */
    public void onDeleteClick(View v) {
     	DrJobAgendaService service = new DrJobAgendaService();
     	service.deleteRendezVous(_rendezVous);
    	Intent intent = new Intent(NewRdvActivity.this, MainActivity.class);   	
		intent.putExtra(IntentConstants.MAIN_ACTIVITY_SELECTOR, IntentConstants.MAIN_ACTIVITY_AGENDA);
    	startActivity(intent);
    	finish();
	}

    /**
     * Uses the loaded row in edit mode so its id leads SaveRdvTask to update it; otherwise uses a
     * new row, which SaveRdvTask inserts when its id is null.
     */
    public void onSaveClick(View v) {

    	RendezVous rdv;
    	if(_rendezVous != null){
    		rdv = _rendezVous;
    	}else{
    		rdv = new RendezVous();
    	}

    	// Verify mandatory fields
		if(_dateTimeTextView.getText() != null && _dateTimeTextView.getText().length() != 0
				&& _companyTextView.getText() != null && _companyTextView.getText().length() != 0
				&& _locationEditText.getText() != null && _locationEditText.length() != 0){
		
		}else{
			createMandatoryAlert().show();
			return;
		}
		
		try {
			// Text that the formatter cannot parse also ends here, with the mandatory alert and
			// nothing saved.
			rdv.setDateTimestamp(getDateFormater().parse(_dateTimeTextView.getText().toString()).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			createMandatoryAlert().show();
			return;
		}
		
		rdv.setCompany(_companyTextView.getText().toString());
		
		rdv.setPlace(_locationEditText.getText().toString());
		if(_jobEditText.getText() != null){
			rdv.setJob(_jobEditText.getText().toString());
		}
		
		// Without a single-match geocode the row keeps its earlier coordinates, which for a loaded
		// row CheckLocationTask may already have set to zero.
		if(_rdvAddress != null){
			rdv.setPlaceLatitude((float)_rdvAddress.getLatitude());
			rdv.setPlaceLongitude((float)_rdvAddress.getLongitude());
		}
		
		if(_notesEditText.getText() != null){
			rdv.setNotes(_notesEditText.getText().toString());
		}

		(new SaveRdvTask()).execute(rdv);
    }

    private DateFormat getDateFormater(){  
    	// Medium date with short time in the default locale. The same call both formats and parses
    	// the field, so the text round-trips.
    	return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    	
    }
    
    /**
     * Create a Dialog Box with a OK button to dismiss the dialog, telling
     * that mandatory fields are missing.
     * 
     * @return the dialog
     */
    private Dialog createMandatoryAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_dialog_title);
		builder.setMessage(R.string.alert_dialog_mandatory_missing);

		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
		    }
		});

		return builder.create();
	    }
    
	/**
	 * Offers to send focus back to the place field to fix it, or to keep the typed text, which is
	 * then saved without geocoded coordinates.
	 */
	private Dialog createAddressNotFoundAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.drJob);
		builder.setMessage(R.string.alert_dialog_address_not_found);
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.address_fix, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				_locationEditText.requestFocus();
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.address_keep, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		return builder.create();
	}

	/**
	 * Seeds the picker with the date in the field. An empty or unparsable text falls back to the
	 * current time, through the else branch or the catch.
	 */
	public void showDateTimePickerDialog() {
		DateTimePickerDialogFragment dialog = new DateTimePickerDialogFragment();
		Date date ;
		if(_dateTimeTextView.getText() != null && !_dateTimeTextView.getText().equals("")){
			try {
				date = getDateFormater().parse(_dateTimeTextView.getText().toString());
			} catch (ParseException e) {
				date = new Date();
				e.printStackTrace();
			}
		}else{
			date = new Date();
		}		
		dialog.setCurrentDate(date);
		dialog.show(getSupportFragmentManager(), "DateTimePickerDialogFragment");
	}
	
	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// Writes the picked date back with the field's formatter, so onSaveClick and the next
		// picker can parse it. A negative click leaves the old text.
		DateTimePickerDialogFragment dialogFragment = (DateTimePickerDialogFragment) dialog;
		Date date = dialogFragment.getCurrentDate();
		_dateTimeTextView.setText(getDateFormater().format(date));
	}
	
	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {}
	
    /**
     * Geocodes the place text off the main thread and applies the result on it. It asks for at
     * most five matches in the French locale. An IOException yields the empty list, which shows
     * the not-found alert just as no match does.
     */
    private class CheckLocationTask extends AsyncTask<String, Void, List<Address>>{

		
		@Override
		protected List<Address> doInBackground(String... params) {
			List<Address> addresses = new ArrayList<Address>();
			Geocoder geocoder = new Geocoder(NewRdvActivity.this, Locale.FRENCH);		
			try {
				Log.i(TAG, "Getting location fromName: " + params[0]);
				addresses = geocoder.getFromLocationName(params[0], 5);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return addresses;
		}

		@Override
		protected void onPostExecute(List<Address> addresses) {
			super.onPostExecute(addresses);
			
			// The coordinates of an earlier place do not fit this text; a single match sets them
			// again.
			_rdvAddress = null;
			if(_rendezVous != null){
				_rendezVous.setPlaceLatitude(0);
				_rendezVous.setPlaceLongitude(0);
			}
			
			if(addresses == null || addresses.isEmpty()){
				//No address could be found. Show modal and
				//let user take action to re enter or accept entry
				createAddressNotFoundAlert().show();
			}else {				
				// A single match replaces the text with its first two address lines, or its only
				// line. Several matches are only printed, leaving the text unchanged.
				if(addresses.size() == 1){
					_rdvAddress = addresses.get(0);
					String addressText = String.format(_rdvAddress.getMaxAddressLineIndex() >= 1 ? "%s, %s" : "%s%s",
							_rdvAddress.getMaxAddressLineIndex() >= 0 ? _rdvAddress.getAddressLine(0) : "",
									_rdvAddress.getMaxAddressLineIndex() >= 1 ? _rdvAddress.getAddressLine(1) : ""
									);
					_locationEditText.setText(addressText);		
				}else{
					for (Address address : addresses) {
						if(address!=null)
						System.out.println("---->"+address);
					}
				}
			   
			
			}
		}			
    }
    
/**
 * Stores the row off the main thread, with an update when it already has an id and an insert
 * otherwise, then fetches the row's feeds. onPostExecute, on the main thread, finishes the screen
 * only after both are done.
 */
private class SaveRdvTask extends AsyncTask<RendezVous, Void, Void> {
	
	
	@Override
	protected Void doInBackground(RendezVous... params) {
		RendezVous rdv = params[0];
		
		// Save to Database
		DrJobAgendaService service = new DrJobAgendaService();
		if (rdv.getId() != null) {
			service.updateRendezVous(rdv);
		} else {
			service.saveRendezVous(rdv);
		}
		
		// Fetch the feeds related to the rendez-vous
		RssService rssService = new RssService();
		rssService.getFeeds(rdv, true);
		return null;
	}

	@Override
	protected void onPostExecute(Void res) {
		super.onPostExecute(res);
		
		finish();
	}
}

}
