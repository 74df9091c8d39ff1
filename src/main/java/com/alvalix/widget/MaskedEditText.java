package com.alvalix.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that lays the typed digits into a mask: "9" takes one digit, any other mask
 * character is shown as it is. With "999 999 9999", typing 5551234567 shows "555 123 4567".
 */
public class MaskedEditText extends EditText {

	private String mMask;
	private boolean mFormatting;

	public MaskedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mMask == null || mFormatting) {
					return;
				}
				String masked = applyMask(s.toString());
				if (!masked.equals(s.toString())) {
					mFormatting = true;
					s.replace(0, s.length(), masked);
					mFormatting = false;
				}
			}
		});
	}

	public void setMask(String mask) {
		mMask = mask;
		setText(getText().toString());
	}

	/**
	 * The text as shown, mask characters included, when withMask is true; only the digits
	 * otherwise.
	 */
	public String getText(boolean withMask) {
		String text = getText().toString();
		return withMask ? text : text.replaceAll("[^0-9]", "");
	}

	private String applyMask(String text) {
		String digits = text.replaceAll("[^0-9]", "");
		StringBuilder masked = new StringBuilder();
		int d = 0;
		for (int i = 0; i < mMask.length() && d < digits.length(); i++) {
			char c = mMask.charAt(i);
			if (c == '9') {
				masked.append(digits.charAt(d++));
			} else {
				masked.append(c);
			}
		}
		return masked.toString();
	}
}
