// Stand-in for Google Play services, used because no Play services app and no map servers exist here.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

// Eine Markierung auf der Karte; remove() meldet sie der Karte ab.
public final class Marker {
	private final LatLng position;
	private final String title, snippet;
	private final float hue;
	private final Consumer<Object> owner;
	private boolean infoWindowShown;

	public Marker(MarkerOptions o, Consumer<Object> owner) {
		position = o.position;
		title = o.title;
		snippet = o.snippet;
		hue = o.icon != null ? o.icon.hue : BitmapDescriptorFactory.HUE_RED;
		this.owner = owner;
	}

	public LatLng getPosition() { return position; }

	public String getTitle() { return title; }

	public String getSnippet() { return snippet; }

	public float getHue() { return hue; }

	public boolean isInfoWindowShown() { return infoWindowShown; }

	public void showInfoWindow() { infoWindowShown = true; }

	public void remove() { owner.accept(this); }
}
