/*
 * Loads all Guidances rows ordered by ZIDX and drives a wheel menu with them. Turning the wheel
 * stores the selected index and shows that guidance's title and text. Tapping the owl image, or
 * menu item 0, starts CoachMeActivity with the current guidance's title and identifier.
 * _currentMenuIndex is the state shared by the wheel listener and both launch paths. Its default
 * of 0 matches the first guidance, which is shown when the view is created.
 */
package com.valtalia.mobile.drjob.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.activities.CoachMeActivity;
import com.valtalia.mobile.drjob.components.WheelMenu;
import com.valtalia.mobile.drjob.model.Guidances;

import java.util.List;

public class CoachMeFragment extends BaseFragment {
	protected static final String	TAG = "CoachMeFragment";
	/**
	 * Position in _guidances of the wheel's selected item, used directly as a list index.
	 */
	protected int 					_currentMenuIndex;
	protected List<Guidances>		_guidances;
	
	public int getTitleRessourceId()
	{
		return R.string.coachMeTitle;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_coachme, null);
		// Loaded once per view creation, because refresh does not reload it.
		_guidances = getAll();
		WheelMenu wheel = (WheelMenu) result.findViewById(R.id.wheel);
        final TextView titleTextView = (TextView) result.findViewById(R.id.titleTextView);
        final TextView descriptionTextView = (TextView) result.findViewById(R.id.descriptionTextView);
        final ImageView hibouImageView = (ImageView) result.findViewById(R.id.hibouImageView);
        hibouImageView.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Guidances guidance = _guidances.get(_currentMenuIndex);
				Intent intent = new Intent(getActivity(), CoachMeActivity.class);
				Log.i(TAG, String.valueOf(guidance.getIdentifier()));
				intent.putExtra("GUIDANCES_TITLE", guidance.getTitle());
				// Both extras use literal keys, which the receiving activity must read under the
				// same names.
				intent.putExtra("GUIDANCES_ID", guidance.getIdentifier());
				getActivity().startActivity(intent);
			}
		});
        
        // An empty Guidances table makes get(0) throw here, so the screen needs at least one row.
        final Guidances guidance = _guidances.get(0);
        titleTextView.setText(guidance.getTitle());
        descriptionTextView.setText(guidance.getText());
        
        wheel.addWheelMenuListener(new WheelMenu.WheelMenuListener() {
			public void selectedWheelMenuItemChanged(int index) {
				_currentMenuIndex = index;
				Guidances guidance = _guidances.get(index);
				titleTextView.setText(guidance.getTitle());
		        descriptionTextView.setText(guidance.getText());
		    }

            public void menuClicked(int index) {
            	// Only item 0 starts an activity; any other index does nothing.
            	if (index == 0) {
            		Guidances guidance = _guidances.get(_currentMenuIndex);
				    Intent intent = new Intent(getActivity(), CoachMeActivity.class);
				    Log.i(TAG, String.valueOf(guidance.getIdentifier()));
				    intent.putExtra("GUIDANCES_TITLE", guidance.getTitle());
				    intent.putExtra("GUIDANCES_ID", guidance.getIdentifier());
				    getActivity().startActivity(intent);
				}
            }
		});
		return result;
	}

	/**
	 * Sorted by ZIDX ascending, so the wheel index i maps to the row with the i-th smallest ZIDX.
	 */
	public static List<Guidances> getAll() {
		  return new Select()
		    .from(Guidances.class)
		    .orderBy("ZIDX ASC")
		    .execute();
	}
	
	@Override
	public void refresh() {}
}
