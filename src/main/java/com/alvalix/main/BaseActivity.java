/*
 * Gives activities a shared action-bar header. onCreate sets a common base layout, finds the
 * title, previous and next views, and registers the activity as their click listener. onClick
 * sends taps on either previous view to onClickBack and on either next view to onClickNext, both
 * of which subclasses implement. Pressing back moves the user to the home screen instead of
 * finishing the activity.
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
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	LinearLayout bottomLayout;
	RelativeLayout topLayout;
	public TextView mActionbarNext;
	public TextView mActionbarPrevious;
	public TextView mActionbarTitle;
	public ImageView mActionbarNextimage;
	public ImageView mActionbarPreviousimage;

	public BaseActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The header fields stay null until this runs, so subclasses must call super.onCreate
		// before using any of the setters below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);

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

		// A null text hides its arrow image, while an empty string keeps the arrow visible. For
		// example, setActionbarTexts("Home", null, "Next") shows the title, hides the previous
		// arrow and shows the next arrow.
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

	/**
	 * value is a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setBaseTopLayoutVisibility(int value) {
		topLayout.setVisibility(value);
	}

	public void setActionBarTitle(String text) {
		// This looks up the same view already held in mActionbarTitle.
		TextView actionBarTitle = (TextView) findViewById(R.id.actionbar_title);
		actionBarTitle.setText(text);
	}

	public abstract void onClickBack();

	public abstract void onClickNext();

	/**
	 * For setting the visibility of the back and forward images
	 * 
	 * @param backvalue
	 * @param forwardvalue
	 */
	public void setNavigationVisibility(int backvalue, int forwardvalue) {
		// Only the arrow images change here; a later setActionbarTexts call sets their visibility
		// again from its null checks.
		ImageView action_previous = (ImageView) findViewById(R.id.actionbar_previous_image);
		ImageView action_next = (ImageView) findViewById(R.id.actionbar_next_image);
		action_previous.setVisibility(backvalue);
		action_next.setVisibility(forwardvalue);
	}

	@Override
	public void onBackPressed() {

		// Starting the home launcher in a new task puts this app in the background. The activity
		// is not finished, because super.onBackPressed is never called.
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(homeIntent);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view match no case and are ignored.
		switch (v.getId()) {

		case R.id.actionbar_previous_text:
		case R.id.actionbar_previous_image:
			onClickBack();
			break;
		case R.id.actionbar_next_text:
		case R.id.actionbar_next_image:
			onClickNext();
			break;

		}
	}

}
