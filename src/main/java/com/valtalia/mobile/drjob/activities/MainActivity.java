/*
 * Runs the app's main screen, which shows one of three areas in the same layout: a home list, a
 * tab container filled through the radio tabs, or the bnp_content page. The radio group's listener
 * adds one fragment per tab on first use, tagged with its class name, then hides the previous one
 * and shows the new one in a single transaction. The list's row clicks and the launch intent's
 * selector both drive that listener by checking tabs. After each switch the action bar's logo,
 * title and add button are worked out again from the checked tab and the visible area. On resume
 * the home list gets a fresh adapter and each fragment the listener created is refreshed.
 */
package com.valtalia.mobile.drjob.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.adapters.HomeListViewAdapter;
import com.valtalia.mobile.drjob.fragments.AgendaFragment;
import com.valtalia.mobile.drjob.fragments.BNPParibasFragment;
import com.valtalia.mobile.drjob.fragments.BaseFragment;
import com.valtalia.mobile.drjob.fragments.CoachMeFragment;
import com.valtalia.mobile.drjob.fragments.TrainingFragment;
import com.valtalia.mobile.drjob.model.RendezVous;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SherlockFragmentActivity {
	private final static String TAG = "RadioMainActivity";
	ActionBar _bar ;
	View _customBarView;
	
	/**
	 * Tags of the fragments the tab listener has created; a tag is added only when getFragment
	 * instantiates a fragment, and onResume refreshes exactly these.
	 */
	List<String> _tagToRefresh = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio_main);

		_bar = getSupportActionBar();
		_bar.setDisplayShowCustomEnabled(true);
		_bar.setDisplayShowTitleEnabled(false);
		_bar.setDisplayShowHomeEnabled(false);
		_bar.setDisplayHomeAsUpEnabled(false);
		_bar.setCustomView(R.layout.actionbar_main);
		_customBarView = _bar.getCustomView();
		
		// The listener adds its fragments to real_tab_content, the container that showTabContainer
		// makes visible.
		DrJobOnCheckListener drJobListener = new DrJobOnCheckListener(R.id.real_tab_content);
		RadioGroup radioTabs = (RadioGroup) findViewById(R.id.main_tab_radio_group);
		radioTabs.setOnCheckedChangeListener(drJobListener);
		// bnp_content gets its page here: a <fragment> tag would reach the platform's fragments.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.bnp_content, new BNPParibasFragment()).commit();
		}
		
		// Must run after the listener is set, because createListMenu ends in showHomePage, whose
		// clearCheck fires the listener with no tab. It must also run before the selector switch,
		// so a requested tab is checked last and its container replaces the home list.
		createListMenu();

		Intent intent = getIntent();
		// Selector 0 to 3 opens the coach, training, agenda or more tab. Any other value, or no
		// extra, leaves the home list showing. NewRdvActivity sends the agenda after a delete.
		if (intent.hasExtra(IntentConstants.MAIN_ACTIVITY_SELECTOR)) {
			int selected = intent.getIntExtra(IntentConstants.MAIN_ACTIVITY_SELECTOR, 0);
			switch (selected) {
			case IntentConstants.MAIN_ACTIVITY_COACHME:
				radioTabs.check(R.id.main_tab_coachme);
				break;
			case IntentConstants.MAIN_ACTIVITY_TRAINING:
				radioTabs.check(R.id.main_tab_training);
				break;
			case IntentConstants.MAIN_ACTIVITY_AGENDA:
				radioTabs.check(R.id.main_tab_agenda);				
				break;
			case IntentConstants.MAIN_ACTIVITY_MORE:
				radioTabs.check(R.id.main_tab_more);				
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The home list gets a newly built adapter on every resume, not only on create.
		refreshListMenu();
		
		// A tag whose fragment is not found or is not a BaseFragment is skipped.
		for (String tag : _tagToRefresh) {
			Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
			if (null != f && f instanceof BaseFragment) {
				BaseFragment fb = (BaseFragment) f;
				fb.refresh();
			}
		}
	}

	/**
	 * clearCheck runs first: the tab listener then hides the current fragment and clears its tag,
	 * and the visibility changes that follow leave only the list showing, with the add button back
	 * because no tab is checked.
	 */
	private void showHomePage(){
		RadioGroup radioTabs = (RadioGroup) findViewById(R.id.main_tab_radio_group);
		radioTabs.clearCheck();
		
		ViewGroup fContainer = (ViewGroup) findViewById(R.id.real_tab_content);
		fContainer.setVisibility(View.GONE);
		findViewById(R.id.bnp_content).setVisibility(View.GONE);
		ListView listView = (ListView)findViewById(R.id.listView);
		listView.setVisibility(View.VISIBLE);
		 
		setActionBarButtons();
		showLogo();
	}

	
	private void refreshListMenu() {
		Log.d(TAG,"Entry in refresh MENU!!");
	 	HomeListViewAdapter homeListViewAdapter = new HomeListViewAdapter(this);
		ListView listView = (ListView)findViewById(R.id.listView);
		listView.setAdapter(homeListViewAdapter);    
	}

	/**
	 * Sets the home list's adapter and row clicks once, then shows the home page; onResume only
	 * swaps the adapter and keeps this click listener.
	 */
	private void createListMenu() {

		
		HomeListViewAdapter homeListViewAdapter = new HomeListViewAdapter(this);
		ListView listView = (ListView)findViewById(R.id.listView);
		final RadioGroup radioTabs = (RadioGroup) findViewById(R.id.main_tab_radio_group);
		listView.setAdapter(homeListViewAdapter);    

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			    // Row 0 opens the next rendez-vous that it shows, or the new rendez-vous screen when
			    // there is none. Rows 1 and 2 check tabs, which the listener then shows, and row 3
			    // shows the bnp content. Other positions do nothing.
			    switch(position) {
				case 0:
					RendezVous rendezVous = homeListViewAdapter.getNextRendezVous();
					if (rendezVous != null) {
				        Intent intent = new Intent(MainActivity.this, AgendaDetailActivity.class);
				        Long rdvId = rendezVous.getId();
				        intent.putExtra(IntentConstants.AGENDA_ACTIVITY_RDV_EXTRA, rdvId);
						startActivity(intent);
					} else {
				        Intent newRdvIntent = new Intent(MainActivity.this, NewRdvActivity.class);
				        startActivity(newRdvIntent); 
				        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
					}
			    	break;
				case 1:
			    	radioTabs.check(R.id.main_tab_coachme);			    	
			    	break;
				case 2:
			    	radioTabs.check(R.id.main_tab_training);
			    	break;
				case 3:
			    	showBnpFragment();
			    	break;
			    }
			}
		});
		showHomePage();
	}

	/**
	 * Works out the logo image and the add button from the checked radio id, where -1 means none,
	 * and from whether bnp_content is visible. The default logo is set first, so leaving that page
	 * restores it.
	 */
	private void setActionBarButtons() {
		RadioGroup radioTabs = (RadioGroup) findViewById(R.id.main_tab_radio_group);
		ImageView imageView = (ImageView) _customBarView.findViewById(R.id.action_bar_logo);
		
		boolean isChezBnp = findViewById(R.id.bnp_content).getVisibility() == View.VISIBLE;
		imageView.setImageResource(R.drawable.action_bar_logo);
		int selected = radioTabs.getCheckedRadioButtonId();
		// The add button is shown on the home page and on the agenda tab only
		if ((selected != -1 && selected != R.id.main_tab_agenda) || isChezBnp ) {
			if (isChezBnp) {
				_customBarView.findViewById(R.id.action_bar_addRdv).setVisibility(View.GONE);
				imageView.setImageResource(R.drawable.chez_bnpp_logo);
			} else {
				_customBarView.findViewById(R.id.action_bar_addRdv).setVisibility(View.GONE);
			}
		} else {
			_customBarView.findViewById(R.id.action_bar_addRdv).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Public with a single View parameter, the form a layout's android:onClick attribute calls.
	 */
	public void onClickHomePage(View v) {
		showHomePage();
	}	
	
	public void onClickAddrdv(View v) {
		Intent intent = new Intent(this, NewRdvActivity.class);
	    startActivity(intent); 
	    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}	
	
	/**
	 * The radio check is left as it is, so setActionBarButtons picks this page's logo from the
	 * visibility set just above.
	 */
	private void showBnpFragment() {
		findViewById(R.id.bnp_content).setVisibility(View.VISIBLE);
		findViewById(R.id.listView).setVisibility(View.GONE);
		findViewById(R.id.real_tab_content).setVisibility(View.GONE);				
		setActionBarButtons();
	}
	
	/**
	 * Leaves the action bar unchanged; the tab listener sets the title right after.
	 */
	private void showTabContainer() {
		findViewById(R.id.bnp_content).setVisibility(View.GONE);
		findViewById(R.id.listView).setVisibility(View.GONE);
		findViewById(R.id.real_tab_content).setVisibility(View.VISIBLE);				
	}
	
	private void showLogo(){
		_customBarView.findViewById(R.id.action_bar_title).setVisibility(View.INVISIBLE);
		_customBarView.findViewById(R.id.action_bar_logo).setVisibility(View.VISIBLE);
		
	}

	/**
	 * Overridden method setTitle (int)
	 */
	@Override
	public void setTitle( int titleId ) 
	{
		// Id 0 becomes an empty title instead of a getString lookup, which throws for an id that
		// is not a resource. The String argument makes Java pick the private String overload below
		// over the inherited CharSequence one, as the more specific match.
		this.setTitle( titleId == 0 ? "" : this.getString(titleId) );
	}

	/**
	 * Shows the title text in place of the logo; showLogo does the reverse.
	 */
	private void setTitle(String title){
		TextView titleView=(TextView) _customBarView.findViewById(R.id.action_bar_title);
		_customBarView.findViewById(R.id.action_bar_logo).setVisibility(View.INVISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
	}
	
	/**
	 * Keeps the tag of the fragment on screen in currentTag, null when there is none, and turns
	 * each radio check into one transaction that hides that fragment and shows the new one.
	 */
	private class DrJobOnCheckListener implements RadioGroup.OnCheckedChangeListener {
		String currentTag = null;
		int containerId ;
		public DrJobOnCheckListener(int id) {
			containerId = id;
		}
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			FragmentTransaction ft  = getSupportFragmentManager().beginTransaction(); 
			Fragment f = null;
			switch (checkedId) {
			case R.id.main_tab_coachme:
				f = this.getFragment(CoachMeFragment.class.getName(), ft);
				break;
			case R.id.main_tab_training:
				f = this.getFragment(TrainingFragment.class.getName(), ft);
				break;
			case R.id.main_tab_agenda:
				f = this.getFragment(AgendaFragment.class.getName(), ft);
				break;
			case R.id.main_tab_more:
				f = this.getFragment(BNPParibasFragment.class.getName(), ft);
				break;
			default:
				break;
			}
			// For example, clearCheck (-1) while the coach fragment is current gives f null: the
			// coach fragment is hidden, currentTag becomes null and the add button returns.
			if (null == f || currentTag == null || !currentTag.equals(f.getTag()) ) {
				if (currentTag != null && !currentTag.equals("")) {
					// The current fragment was created by an earlier call, so this lookup finds it
					// and adds nothing.
					Fragment curF = getFragment(currentTag, ft);
					ft.hide(curF);
				}
				if (null != f) {
					showTabContainer();
					if (f instanceof BaseFragment) {
						BaseFragment bf = (BaseFragment) f;
						setTitle(bf.getTitleRessourceId());
						bf.refresh();
					}
					ft.show(f);
					// The tag is the class name that getFragment used, which later lookups by
					// currentTag depend on.
					currentTag = f.getTag();							
				} else {
					currentTag = null;
				}
				
				// A single commit, so the hide and the show take effect together.
				ft.commit();
				setActionBarButtons();
			}
		}
		
		/**
		 * Finds a tab fragment by tag, or creates it by reflection with the tag as its class name
		 * and adds it to the container under that tag in the caller's transaction. A newly added
		 * fragment is found by tag only after that transaction commits.
		 */
		Fragment getFragment(String tag, FragmentTransaction ft )
		{
			Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
			if (null == f) {
				f = Fragment.instantiate(getApplicationContext(), tag);
				ft.add(containerId, f, tag);
				_tagToRefresh.add(tag);
			}
			return f;
		}
	
	}
	
	/**
	 * Not calling super keeps the back key from finishing this activity.
	 */
	@Override
	public void onBackPressed() {
		//Let it be. does not do anything
	}

	}
