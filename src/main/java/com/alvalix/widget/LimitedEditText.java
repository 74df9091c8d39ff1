package com.alvalix.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that takes at most a given number of characters.
 */
public class LimitedEditText extends EditText {

	public LimitedEditText(Context context) {
		super(context);
	}

	public LimitedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxTextSize(int maxTextSize) {
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxTextSize) });
	}
}
