/*
 * A plain Spinner subclass whose constructors forward unchanged, so it can be built in code or
 * inflated from XML.
 */
package com.alvalix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CustomSpinner extends Spinner {

	public CustomSpinner(Context context) {
		super(context);
	}

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
