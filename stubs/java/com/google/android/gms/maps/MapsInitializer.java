// Stand-in for Google Play services, used because no Play services app and no map servers exist here.
package com.google.android.gms.maps;

import android.content.Context;

// Die Ersatzkarte braucht keine Vorbereitung.
public final class MapsInitializer {
	public static void initialize(Context context) {}
}
