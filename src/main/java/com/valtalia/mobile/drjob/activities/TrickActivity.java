/*
 * Shows the cheat pages that SplashScreenActivity extracted to external storage. onCreate loads
 * every Cheat row ordered by ZIDX and adds one radio button per cheat to a horizontal group. Each
 * button is drawn from two drawables named after the cheat's picto files. Each button's id is its
 * index in _cheats, so the checked id maps straight to a cheat. getWebUrl turns that cheat's
 * archive name into the local index.html, which the WebView loads.
 */
package com.valtalia.mobile.drjob.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.activeandroid.query.Select;
import com.valtalia.mobile.drjob.R;
import com.valtalia.mobile.drjob.model.Cheat;

import java.io.File;
import java.util.List;

public class TrickActivity extends SherlockActivity {

	// private variables
	private WebView _webView;
	/**
	 * Kept in ZIDX order, the same order the radio buttons are created in, so index and button id
	 * match.
	 */
	private List<Cheat> _cheats;
	// debugging
	private static final String TAG = "TrickActivity";
	// root folder for the extracted cheats
	private static final String ROOT_FOLDER = Environment.getExternalStorageDirectory()
			+ File.separator + "astuces";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trick);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View cView = getLayoutInflater().inflate(R.layout.actionbar_trick, null);
		actionBar.setCustomView(cView);
		LinearLayout horizontalScrollViewContentLayout = (LinearLayout) findViewById(R.id.horizontalScrollViewContentLayout);
		_webView = (WebView) findViewById(R.id.webView);
		_webView.getSettings().setDefaultTextEncodingName("utf-8");
		// Must run before getWebUrl(0). With no Cheat rows, get(0) throws
		// IndexOutOfBoundsException.
		_cheats = getAll();
		String webUrl = getWebUrl(0);
		_webView.loadUrl(webUrl);
		_webView.setBackgroundColor(Color.TRANSPARENT);
		_webView.setBackgroundResource(R.drawable.cmn_bkg);

		// Next button id, equal to the cheat's position in _cheats.
		int count = 0;
		RadioGroup radioGroup = new RadioGroup(this);
		radioGroup.setOrientation(LinearLayout.HORIZONTAL);
		for (Cheat cheat : _cheats) {
			String pictoOnUrl = cheat.getPictoOnUrl();
			pictoOnUrl = pictoOnUrl.substring(pictoOnUrl.lastIndexOf("/") + 1, pictoOnUrl.length());
			pictoOnUrl = pictoOnUrl.substring(0, pictoOnUrl.indexOf("."));
			String pictoOffUrl = cheat.getPictoOffUrl();
			pictoOffUrl = pictoOffUrl.substring(pictoOffUrl.lastIndexOf("/") + 1,
					pictoOffUrl.length());
			pictoOffUrl = pictoOffUrl.substring(0, pictoOffUrl.indexOf("."));

			RadioButton radioButton = new RadioButton(this);
			radioButton.setId(count);
			radioButton.setWidth(100);
			LinearLayout.LayoutParams radioButtonParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			StateListDrawable cmnDrawable = setImagesButtonStates(pictoOnUrl, pictoOffUrl);
			radioButton.setButtonDrawable(cmnDrawable);
			radioGroup.addView(radioButton, radioButtonParam);
			count++;
		}
		// Checked before the listener is attached, so this initial check loads nothing. Page 0 was
		// already loaded above.
		radioGroup.check(0);
		LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(
				RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		horizontalScrollViewContentLayout.addView(radioGroup, viewParam);
		// A change of selection reloads the WebView with the page of the newly checked cheat.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
				RadioButton checkedRadioButton = (RadioButton) rGroup.findViewById(checkedId);
				// Only acts when the button named by checkedId is now checked.
				boolean isChecked = checkedRadioButton.isChecked();
				if (isChecked) {
					String webUrl = getWebUrl(checkedId);
					_webView.loadUrl(webUrl);
				}
			}
		});
	}

	/*
	 * just return the current Cheat-zip list.
	 */
	public static List<Cheat> getAll() {
		return new Select().from(Cheat.class).orderBy("ZIDX").execute();
	}

	private String getWebUrl(int position) {
		// get the filename for the current position
		Cheat cheat = _cheats.get(position);
		String currentFile = cheat.getArchive();
		// just get the filename by cutting the path
		currentFile = currentFile.substring(currentFile.lastIndexOf("/") + 1, currentFile.length());
		// get the name without the extension
		currentFile = currentFile.substring(0, currentFile.indexOf("."));
		String webUrl = "file://" + ROOT_FOLDER + File.separator + currentFile + File.separator
				+ "index.html";
		return webUrl;
	}

	private StateListDrawable setImagesButtonStates(String pictoOnUrl, String pictoOffUrl) {
		// StateListDrawable uses the first added state set that matches the view's current state.
		// Every checked combination maps to the on image and every unchecked one to the off image.
		// So the shown picture depends only on the checked state.
		StateListDrawable cmnDrawable = new StateListDrawable(); // Selector that contains the states of our button
		// selected and window unfocused
		int[] CHECKED_WINDOW_FOCUSED = { android.R.attr.state_checked, -android.R.attr.state_window_focused };
		// unselected and window unfocused
		int[] UNCHECKED_WINDOW_FOCUSED = { -android.R.attr.state_checked, -android.R.attr.state_window_focused };
		// pressed while selected
		int[] CHECKED_PRESSED_STATES = { android.R.attr.state_checked, android.R.attr.state_pressed };
		// pressed while unselected
		int[] UNCHECKED_PRESSED_STATES = { -android.R.attr.state_checked, android.R.attr.state_pressed };
		// focused and selected
		int[] CHECKED_FOCUSED_STATES = { android.R.attr.state_checked, android.R.attr.state_focused };
		// focused and unselected
		int[] UNCHECKED_FOCUSED_STATES = { -android.R.attr.state_checked, android.R.attr.state_focused };
		// selected
		int[] CHECKED_STATES = { android.R.attr.state_checked };
		// unselected
		int[] UNCHECKED_STATES = { -android.R.attr.state_checked };
		// getIdentifier returns 0 when no drawable has that name. getDrawable then throws
		// Resources.NotFoundException, so each picto name must match a bundled drawable.
		int onImgIdentifier = getResources().getIdentifier(pictoOnUrl, "drawable", this.getPackageName());
		int offImgIdentifier = getResources().getIdentifier(pictoOffUrl, "drawable",
				this.getPackageName());
		Drawable onCheckedImg = getResources().getDrawable(onImgIdentifier);
		Drawable offCheckedImg = getResources().getDrawable(offImgIdentifier);
		// selected and window unfocused
		cmnDrawable.addState(CHECKED_WINDOW_FOCUSED, onCheckedImg);
		// unselected and window unfocused
		cmnDrawable.addState(UNCHECKED_WINDOW_FOCUSED, offCheckedImg);
		// pressed while selected
		cmnDrawable.addState(CHECKED_PRESSED_STATES, onCheckedImg);
		// pressed while unselected
		cmnDrawable.addState(UNCHECKED_PRESSED_STATES, offCheckedImg);
		// focused and selected
		cmnDrawable.addState(CHECKED_FOCUSED_STATES, onCheckedImg);
		// focused and unselected
		cmnDrawable.addState(UNCHECKED_FOCUSED_STATES, offCheckedImg);
		// selected
		cmnDrawable.addState(CHECKED_STATES, onCheckedImg);
		// unselected
		cmnDrawable.addState(UNCHECKED_STATES, offCheckedImg);
		return cmnDrawable;
	}
}
