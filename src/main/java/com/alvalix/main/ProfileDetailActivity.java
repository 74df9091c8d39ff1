package com.alvalix.main;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows ProfileDetailFragment for the profile of the extra "profileId".
 */
public class ProfileDetailActivity extends Activity {

	// ProfileDetailFragment reads the id from here.
	public String profileIdForDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_detail);
		profileIdForDetail = getIntent().getStringExtra("profileId");
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.profile_detail_container, new ProfileDetailFragment()).commit();
		}
	}
}
