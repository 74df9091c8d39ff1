/*
 * Creates, titles and shows a ProgressDialog in one call. The private constructor means instances
 * come only from show, already visible.
 */
package com.alvalix.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The wait dialog shown while a request runs.
 */
public class MyProgressDialog extends ProgressDialog {

	private MyProgressDialog(Context context) {
		super(context);
	}

	public static MyProgressDialog show(Context context, CharSequence title, CharSequence message) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.show();
		return dialog;
	}
}
