/*
 * Keeps the offered items, a parallel array of checked flags and the hint, and shows their state
 * as the spinner's only adapter entry. Every change to the items or checks goes through
 * updateText. updateText replaces that single entry with getSelectedItem's result, which is either
 * the hint or the joined names.
 */
package com.alvalix.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * A spinner whose tap opens a multi-choice list. The last item given to setItems is the hint:
 * it is not offered and is shown (and is the selected item) while nothing is chosen; otherwise
 * the chosen items show comma-separated.
 */
public class MultiSelectionSpinner1 extends Spinner {

	private String[] mItems = new String[0];
	private boolean[] mSelected = new boolean[0];
	private String mHint;
	private ArrayAdapter<String> mAdapter;

	public MultiSelectionSpinner1(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		// The adapter always holds exactly one string, so the spinner's closed view shows that
		// text.
		super.setAdapter(mAdapter);
	}

	public void setItems(List<String> items) {
		// The list needs at least one element, because an empty list makes items.get(-1) throw.
		// With [A, B, Hint], A and B are offered and Hint is shown while neither is checked.
		mHint = items.get(items.size() - 1);
		mItems = items.subList(0, items.size() - 1).toArray(new String[0]);
		mSelected = new boolean[mItems.length];
		updateText();
	}

	public void setSelection(List<String> selection) {
		for (int i = 0; i < mItems.length; i++) {
			// Matching is by string equality. Names that are not among the items are ignored, and
			// equal items in the list are checked together.
			mSelected[i] = selection.contains(mItems[i]);
		}
		updateText();
	}

	public String getSelectedItemsAsString() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < mItems.length; i++) {
			if (mSelected[i]) {
				if (text.length() > 0) {
					text.append(",");
				}
				text.append(mItems[i]);
			}
		}
		return text.toString();
	}

	@Override
	public Object getSelectedItem() {
		String text = getSelectedItemsAsString();
		// Returns the joined text rather than a single item, for example "A,B" with both checked.
		return text.length() == 0 ? mHint : text;
	}

	@Override
	public boolean performClick() {
		new AlertDialog.Builder(getContext())
				.setMultiChoiceItems(mItems, mSelected,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								// The shown text changes on each tap, before OK is pressed. OK has
								// no listener, so closing the dialog any other way keeps the
								// changes too.
								mSelected[which] = isChecked;
								updateText();
							}
						})
				.setPositiveButton(android.R.string.ok, null)
				.show();
		return true;
	}

	private void updateText() {
		mAdapter.clear();
		// getSelectedItem here always returns a String, either the hint or the joined text, so the
		// cast holds.
		mAdapter.add((String) getSelectedItem());
	}
}
