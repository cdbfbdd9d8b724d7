/*
 * Reports a geocoder as present and answers place-name lookups from GeocodingService, for tests
 * that enable this Robolectric shadow through @Config, so the app gets addresses without a phone.
 */
package com.valtalia.mobile.drjob;

import android.location.Address;
import android.location.Geocoder;

import geocodingservice.GeocodingService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.List;

/** The phone's geocoding service, for the start and the tests: present, handed to stubs/geocodingservice. */
@Implements(Geocoder.class)
public class GeocoderStandIn {

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int max) throws IOException {
		return GeocodingService.getFromLocationName(name, max);
	}
}
