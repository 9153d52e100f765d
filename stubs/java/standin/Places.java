/*
 * Stand-in (kein Produktcode): Ortstabelle mit erfundenen Orten im Gebiet 47.30..47.50 N / 7.95..8.25 E.
 * Sie ersetzt die Ortsdaten der Google-Dienste für den Ersatz-Geocoding-Dienst (StandInServer)
 * und für den Ersatz des Plattform-Geocoders (ShadowGeocoderStandIn).
 */
package standin;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public final class Places {

	public static final String CANTON = "Aargau", CANTON_CODE = "AG", COUNTRY = "Schweiz", COUNTRY_CODE = "CH";

	public static final class Place {
		public final String name, street, nr, plz;
		public final double lat, lon;

		Place(String name, String street, String nr, String plz, double lat, double lon) {
			this.name = name; this.street = street; this.nr = nr; this.plz = plz; this.lat = lat; this.lon = lon;
		}

		// ganze Adresse in einer Zeile, z.B. "Waldweg 3, 5991 Eibenhalde, Schweiz"
		public String formatted() {
			return street + " " + nr + ", " + plz + " " + name + ", " + COUNTRY;
		}

		// Abstand im Quadrat (Grad, Länge mit cos(Breite) verkürzt)
		double dist2(double la, double lo) {
			double dx = (lo - lon) * Math.cos(Math.toRadians(lat)), dy = la - lat;
			return dx * dx + dy * dy;
		}
	}

	public static final List<Place> ALL = List.of(
			new Place("Eibenhalde", "Waldweg", "3", "5991", 47.4520, 8.0120),
			new Place("Kauzenried", "Riedstrasse", "14", "5992", 47.4180, 8.1430),
			new Place("Fuchsenmoos", "Moosweg", "7", "5993", 47.3710, 8.0670),
			new Place("Rehwiler", "Dorfstrasse", "21", "5994", 47.3350, 8.2050),
			new Place("Dachsenau", "Auweg", "2", "5995", 47.4820, 8.2310),
			new Place("Birkenfels", "Felsenstrasse", "9", "5996", 47.3180, 7.9780));

	// die nächsten Orte zur Position, der nächste zuerst
	public static List<Place> nearest(double lat, double lon, int max) {
		return ALL.stream().sorted(Comparator.comparingDouble(p -> p.dist2(lat, lon))).limit(max).collect(Collectors.toList());
	}

	// Orte, deren Name im Text steht oder den Text enthält
	public static List<Place> byName(String text, int max) {
		String t = text.trim().toLowerCase(Locale.ROOT);
		return ALL.stream().filter(p -> !t.isEmpty() && (t.contains(p.name.toLowerCase(Locale.ROOT))
				|| p.name.toLowerCase(Locale.ROOT).contains(t))).limit(max).collect(Collectors.toList());
	}
}
