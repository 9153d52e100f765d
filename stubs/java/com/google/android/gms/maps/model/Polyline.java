// Stand-in for Google Play services, used because no Play services app and no map servers exist here.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

// Eine Linie auf der Karte; remove() meldet sie der Karte ab.
public final class Polyline {
	private final List<LatLng> points;
	private final int color;
	private final float width;
	private final Consumer<Object> owner;

	public Polyline(PolylineOptions o, Consumer<Object> owner) {
		points = new ArrayList<>(o.points);
		color = o.color;
		width = o.width;
		this.owner = owner;
	}

	public List<LatLng> getPoints() { return points; }

	public int getColor() { return color; }

	public float getWidth() { return width; }

	public void remove() { owner.accept(this); }
}
