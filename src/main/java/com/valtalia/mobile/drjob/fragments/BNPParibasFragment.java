/*
 * Shows a fixed screen with two text views turned into tappable links, and has nothing to reload.
 */
package com.valtalia.mobile.drjob.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtalia.mobile.drjob.R;

public class BNPParibasFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_bnp_paribas, null);
		
		TextView topLinkTextView = (TextView)result.findViewById(R.id.topLinkTextView);
		// Html.fromHtml turns the anchor into a link span, and LinkMovementMethod on the next line
		// is what lets a tap on it open the link.
		topLinkTextView.setText(Html.fromHtml("<a href=\"http://jobs.example\">jobs.example</a>"));
		topLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView bottomLinkTextView = (TextView)result.findViewById(R.id.bottomLinkTextView);
		bottomLinkTextView.setText(Html.fromHtml("<a href=\"http://stories.example\">stories.example</a>"));
		bottomLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
		return result;
	}
	
	public int getTitleRessourceId()
	{
		return R.string.chezBnpTitle;
	}
	
	/**
	 * No data backs this screen, so refresh is a no-op.
	 */
	@Override
	public void refresh() {}
}
