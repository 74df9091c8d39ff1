/*
 * Builds one page of an intro pager. newInstance stores an image resource id and a colour resource
 * id in the fragment's argument bundle. onCreateView reads them back, colours the inflated layout,
 * and sets the picture unless the image id is 0.
 */
package com.alvalix.signup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvalix.main.R;

/**
 * One intro page: an image (0 = none) on a background colour.
 */
public class SplashFragment1 extends Fragment {

	private static final String IMAGE_RESOURCE_ID = "imageId";
	private static final String COLOR_RESOURCE_ID = "colorId";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.splash_fragment1, container, false);
		// The bundle holds a colour resource id, not a colour value, so it is resolved through
		// getResources first.
		rootView.setBackgroundColor(getResources().getColor(getArguments().getInt(COLOR_RESOURCE_ID)));

		int imageId = getArguments().getInt(IMAGE_RESOURCE_ID);
		if (imageId != 0) {
			((ImageView) rootView.findViewById(R.id.splash1_image)).setImageResource(imageId);
		}
		return rootView;
	}

	/**
	 * Keeping the ids in the arguments rather than in fields lets them survive the system
	 * recreating the fragment.
	 */
	public static SplashFragment1 newInstance(int imageResId, int colorResId) {
		SplashFragment1 splashFragment = new SplashFragment1();
		Bundle bundle = new Bundle();
		bundle.putInt(IMAGE_RESOURCE_ID, imageResId);
		bundle.putInt(COLOR_RESOURCE_ID, colorResId);
		splashFragment.setArguments(bundle);
		return splashFragment;
	}
}
