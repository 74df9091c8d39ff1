/*
 * Shows that the spinner adapter treats its last added item as a hint rather than a choice. The
 * hint is left out of the count, but a spinner can still select it at the position just past the
 * choices.
 */
package com.alvalix.main;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.alvalix.phone.PhoneRunner;
import com.alvalix.widget.CustomSpinner;

@RunWith(PhoneRunner.class)
public class SpinnerAdapterTest {

	@Test
	public void lastItemIsAHintOutsideTheChoices() {
		SpinnerAdapter adapter = new SpinnerAdapter(RuntimeEnvironment.getApplication());
		adapter.addAll(Arrays.asList("Finance", "Media"));
		adapter.add("INDUSTRY YOU BELONG");
		// Three items were added but the count is 2, because the trailing hint is not counted.
		assertEquals(2, adapter.getCount());
		assertEquals(1, adapter.getPosition("Media"));
		CustomSpinner spinner = new CustomSpinner(RuntimeEnvironment.getApplication());
		spinner.setAdapter(adapter);
		// Selecting index getCount(), which is 2, lands on the hint.
		spinner.setSelection(adapter.getCount());
		assertEquals("INDUSTRY YOU BELONG", spinner.getSelectedItem());
	}
}
