/*
 * Base for the app's screens: each subclass supplies a title string resource and a refresh hook.
 */
package com.valtalia.mobile.drjob.fragments;

import com.actionbarsherlock.app.SherlockFragment;

abstract public class BaseFragment extends SherlockFragment {
	abstract public int getTitleRessourceId();
	abstract public void refresh();
}
