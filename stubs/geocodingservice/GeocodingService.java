package geocodingservice;

import android.location.Address;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Replacement for the phone's geocoding service: looks a place name up in places.txt (beside
 * this class), one place a line: its address lines, then latitude and longitude, split by '|'.
 * A row matches when each comma-separated part of the name stands in its address lines, ignoring
 * case; a blank name matches none.
 */
public class GeocodingService {

	private static final String DATA = "geocodingservice/places.txt";

	/** The rows that match the name, at most max, as French addresses. */
	public static List<Address> getFromLocationName(String name, int max) throws IOException {
		List<Address> found = new ArrayList<Address>();
		if (name.trim().length() == 0) {
			return found;
		}
		String[] parts = name.toLowerCase(Locale.ROOT).split(",");
		InputStream in = GeocodingService.class.getClassLoader().getResourceAsStream(DATA);
		if (in == null) {
			in = new FileInputStream(new File("stubs", DATA));
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null && found.size() < max) {
				String[] fields = line.split("\\|");
				String lines = String.join(", ", Arrays.copyOf(fields, fields.length - 2));
				if (matches(lines.toLowerCase(Locale.ROOT), parts)) {
					Address address = new Address(Locale.FRENCH);
					for (int i = 0; i < fields.length - 2; i++) {
						address.setAddressLine(i, fields[i]);
					}
					address.setLatitude(Double.parseDouble(fields[fields.length - 2]));
					address.setLongitude(Double.parseDouble(fields[fields.length - 1]));
					found.add(address);
				}
			}
		} finally {
			reader.close();
		}
		return found;
	}

	private static boolean matches(String lines, String[] parts) {
		for (String part : parts) {
			if (!lines.contains(part.trim())) {
				return false;
			}
		}
		return true;
	}
}
