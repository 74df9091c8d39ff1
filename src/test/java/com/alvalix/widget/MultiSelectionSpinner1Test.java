/*
 * Checks that the spinner treats its last item as a hint. With nothing chosen, the joined string
 * is empty and the hint is the selected item. Once items are chosen, they show joined by commas,
 * both as the selected item and as the adapter's first entry.
 */
package com.alvalix.widget;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.alvalix.phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class MultiSelectionSpinner1Test {

	@Test
	public void chosenItemsShowCommaJoinedElseTheHint() {
		MultiSelectionSpinner1 spinner = new MultiSelectionSpinner1(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().build());
		spinner.setItems(Arrays.asList("Finance", "Media", "Retail", "INDUSTRY INTERESTS"));
		assertEquals("", spinner.getSelectedItemsAsString());
		assertEquals("INDUSTRY INTERESTS", spinner.getSelectedItem());
		// Sales is not an item, so it is left out. Finance comes before Retail because the items'
		// order wins, not the argument's order.
		spinner.setSelection(Arrays.asList("Retail", "Finance", "Sales"));
		assertEquals("Finance,Retail", spinner.getSelectedItemsAsString());
		assertEquals("Finance,Retail", spinner.getSelectedItem());
		assertEquals("Finance,Retail", spinner.getAdapter().getItem(0));
	}
}
