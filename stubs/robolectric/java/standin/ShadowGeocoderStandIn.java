/*
 * Stand-in (kein Produktcode) für das Backend des Plattform-Geocoders (auf dem Telefon fragt er Googles Server):
 * Robolectric-Shadow von android.location.Geocoder, der aus der Ortstabelle standin.Places antwortet
 * (Position -> nächste Orte, Text -> Orte mit diesem Namen). Eingetragen in robolectric.properties:
 * shadows=standin.ShadowGeocoderStandIn
 */
package standin;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowGeocoderStandIn {

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180 || maxResults < 1)
			throw new IllegalArgumentException("latitude == " + latitude + ", longitude == " + longitude + ", maxResults == " + maxResults);
		// Any position, even one far from the table's area, gets up to maxResults of the six
		// invented places, nearest first.
		return addresses(Places.nearest(latitude, longitude, maxResults));
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		if (locationName == null || maxResults < 1)
			throw new IllegalArgumentException("locationName == " + locationName + ", maxResults == " + maxResults);
		return addresses(Places.byName(locationName, maxResults));
	}

	private static List<Address> addresses(List<Places.Place> places) {
		List<Address> list = new ArrayList<>();
		for (Places.Place p : places) {
			// Addresses use the default locale, not the locale the Geocoder was built with.
			Address a = new Address(Locale.getDefault());
			a.setAddressLine(0, p.formatted());
			a.setThoroughfare(p.street);
			a.setSubThoroughfare(p.nr);
			a.setPostalCode(p.plz);
			a.setLocality(p.name);
			a.setAdminArea(Places.CANTON);
			a.setCountryName(Places.COUNTRY);
			a.setCountryCode(Places.COUNTRY_CODE);
			a.setLatitude(p.lat);
			a.setLongitude(p.lon);
			list.add(a);
		}
		return list;
	}
}
