package com.valtalia.mobile.drjob;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/** The geocoding service, for tests: present, answers every place name with the addresses set here. */
@Implements(Geocoder.class)
public class GeocoderStandIn {
	public static List<Address> addresses;

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int max) {
		return addresses;
	}
}
