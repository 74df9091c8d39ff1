/*
 * Provides an action-bar header for conversation screens, using its own base layout that adds a
 * share image beside the previous and next controls. onCreate finds the title, previous, next and
 * share views and registers the activity as their click listener. onClick sends previous taps to
 * onClickBack, next taps to onClickNext and share taps to onClickShare, all three implemented by
 * subclasses. The helpers set texts, visibilities and the share icon, and back moves the app to
 * the home screen.
 */
package com.alvalix.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * This class binds the top layout to the main layout as a common header
 * 
 * 
 */
public abstract class ConversationBaseActivity extends Activity implements
		View.OnClickListener {

	LinearLayout bottomLayout;
	RelativeLayout topLayout;
	public TextView mActionbarNext;
	public TextView mActionbarPrevious;
	public TextView mActionbarTitle;
	public ImageView mActionbarNextimage;
	public ImageView mActionbarPreviousimage;
	public ImageView shareImage;

	public ConversationBaseActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All header fields, including shareImage, are null until this runs, so subclasses must
		// call super.onCreate before using the helpers.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_con_base);

		topLayout = (RelativeLayout) findViewById(R.id.base_top_layout);

		mActionbarTitle = (TextView) findViewById(R.id.actionbar_title);
		mActionbarNext = (TextView) findViewById(R.id.actionbar_next_text);
		mActionbarNext.setOnClickListener(this);
		mActionbarNextimage = (ImageView) findViewById(R.id.actionbar_next_image);
		mActionbarNextimage.setOnClickListener(this);
		mActionbarPrevious = (TextView) findViewById(R.id.actionbar_previous_text);
		mActionbarPrevious.setOnClickListener(this);
		mActionbarPreviousimage = (ImageView) findViewById(R.id.actionbar_previous_image);
		mActionbarPreviousimage.setOnClickListener(this);
		// activity_con_base must contain con_share_image; without it the listener call below
		// throws a NullPointerException.
		shareImage = (ImageView) findViewById(R.id.con_share_image);
		shareImage.setOnClickListener(this);

	}

	/**
	 * Show or Hide the share button on the action bar
	 * 
	 * @param visibility
	 */
	public void setShareImageVisibility(int visibility) {
		// An INVISIBLE or GONE share image receives no taps, so onClickShare cannot fire while it
		// is hidden.
		shareImage.setVisibility(visibility);
	}

	/**
	 * Sets the image of the shareImage on the action bar
	 * 
	 * @param id
	 */
	public void setShareImage(int id) {
		// id is a drawable resource id. Visibility is left as it was, so a hidden icon stays
		// hidden after the image changes.
		shareImage.setImageResource(id);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * For setting all the three text in action bar
	 * 
	 * @param title
	 * @param previous
	 * @param next
	 */
	public void setActionbarTexts(String title, String previous, String next) {

		// A null text clears the view and hides the matching arrow image, while an empty string
		// keeps the arrow shown.
		if (title == null) {
			mActionbarTitle.setText("");
		} else {

			mActionbarTitle.setText(title);
		}
		if (previous == null) {
			mActionbarPrevious.setText("");
			mActionbarPreviousimage.setVisibility(View.GONE);
		} else {
			mActionbarPrevious.setText(previous);
			mActionbarPreviousimage.setVisibility(View.VISIBLE);
		}
		if (next == null) {
			mActionbarNext.setText("");
			mActionbarNextimage.setVisibility(View.GONE);
		} else {
			mActionbarNext.setText(next);
			mActionbarNextimage.setVisibility(View.VISIBLE);
		}

	}

	public void setBaseTopLayoutVisibility(int value) {
		topLayout.setVisibility(value);
	}

	/**
	 * This finds the same view as mActionbarTitle and sets its text without null handling.
	 */
	public void setActionBarTitle(String text) {
		TextView actionBarTitle = (TextView) findViewById(R.id.actionbar_title);
		actionBarTitle.setText(text);
	}

	public abstract void onClickBack();

	public abstract void onClickNext();

	public abstract void onClickShare();

	/**
	 * For setting the visibility of the back and forward images
	 * 
	 * @param backvalue
	 * @param forwardvalue
	 */
	public void setNavigationVisibility(int backvalue, int forwardvalue) {
		// These calls touch only the arrow images; a later setActionbarTexts call resets their
		// visibility from its null checks.
		ImageView action_previous = (ImageView) findViewById(R.id.actionbar_previous_image);
		ImageView action_next = (ImageView) findViewById(R.id.actionbar_next_image);
		action_previous.setVisibility(backvalue);
		action_next.setVisibility(forwardvalue);
	}

	@Override
	public void onBackPressed() {

		// The home intent backgrounds the app without finishing this activity, since
		// super.onBackPressed is not called.
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(homeIntent);
	}

	@Override
	public void onClick(View v) {
		// Views other than the five registered ones match no case and do nothing.
		switch (v.getId()) {
		case R.id.actionbar_previous_text:
		case R.id.actionbar_previous_image:
			onClickBack();
			break;
		case R.id.actionbar_next_text:
		case R.id.actionbar_next_image:
			onClickNext();
			break;
		case R.id.con_share_image:
			onClickShare();
			break;

		}
	}

}
