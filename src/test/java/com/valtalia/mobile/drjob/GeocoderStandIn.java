package com.valtalia.mobile.drjob;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Locale;

/** The geocoding service, for tests: present, answers every place name with the addresses set here. */
@Implements(Geocoder.class)
public class GeocoderStandIn {
	public static List<Address> addresses;

	/** One address found, at 48.875, 2.25. */
	public static void answerRueDeLaPaix() {
		Address found = new Address(Locale.FRENCH);
		found.setAddressLine(0, "12 rue de la Paix");
		found.setAddressLine(1, "75002 Paris");
		found.setLatitude(48.875);
		found.setLongitude(2.25);
		addresses = List.of(found);
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int max) {
		return addresses;
	}
}
