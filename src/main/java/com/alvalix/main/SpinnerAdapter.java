package com.alvalix.main;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The last added item is a hint: it is left out of the list, and selecting getCount() shows it.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

	public SpinnerAdapter(Context context) {
		super(context, android.R.layout.simple_spinner_item);
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		return count > 0 ? count - 1 : count;
	}
}
