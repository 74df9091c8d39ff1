/*
 * Stand-in for the device's geocoder (Robolectric has no answer for a place name): it answers a
 * zip with the place the user set for it through PhoneDevice.place, and nothing for others.
 */
package com.alvalix.phone;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class PhoneGeocoder {

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		Address a = PhoneDevice.places.get(name.trim());
		if (a != null && maxResults > 0) {
			found.add(a);
		}
		return found;
	}
}
