/*
 * Shows the settings menu. The profile row pushes the profile screen onto the back stack, and each
 * page row opens WebviewActivity with its URL and title.
 */
package com.alvalix.settings;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvalix.main.R;
import com.alvalix.main.WebviewActivity;
import com.alvalix.util.ServerConstants;

/**
 * The settings menu: the profile screen and the terms, privacy and about pages.
 */
public class SettingsMainFragment extends Fragment implements View.OnClickListener {

	/**
	 * All four rows share this fragment as their listener; onClick tells them apart by view id.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.settings_main_fragment, container, false);
		rootView.findViewById(R.id.settings_profile).setOnClickListener(this);
		rootView.findViewById(R.id.settings_terms).setOnClickListener(this);
		rootView.findViewById(R.id.settings_privacy).setOnClickListener(this);
		rootView.findViewById(R.id.settings_about).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_profile:
			// SettingsActivity finds the profile screen by the tag "PROFILE" and pops it on back.
			getFragmentManager().beginTransaction()
					.replace(R.id.opContainer, new SettingsProfileFragment(), "PROFILE")
					.addToBackStack(null).commit();
			break;
		case R.id.settings_terms:
			openPage(ServerConstants.TAC_URL, R.string.tandc);
			break;
		case R.id.settings_privacy:
			openPage(ServerConstants.POLICY_URL, R.string.pri_pol);
			break;
		case R.id.settings_about:
			openPage(ServerConstants.ABOUT_URL, R.string.about_us);
			break;
		default:
			break;
		}
	}

	private void openPage(String url, int titleId) {
		// The cast ties this fragment to SettingsActivity: hosted by any other activity, it throws
		// ClassCastException here.
		SettingsActivity activity = (SettingsActivity) getActivity();
		// The URL is stored on the activity first and the extra reads it back from there, so both
		// hold the same value.
		activity.mWebViewURL = url;
		Intent intent = new Intent(activity, WebviewActivity.class);
		intent.putExtra("webviewURL", activity.mWebViewURL);
		// The title is resolved from the string resource now, so WebviewActivity gets plain text.
		intent.putExtra("webviewTitle", getString(titleId));
		startActivity(intent);
	}
}
