// Stand-in for Google Play services, used because no Play services app and no map servers exist here.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<>();
	int color = Color.BLACK;
	float width = 10;

	public PolylineOptions add(LatLng... points) { this.points.addAll(Arrays.asList(points)); return this; }

	public PolylineOptions color(int color) { this.color = color; return this; }

	public PolylineOptions width(float width) { this.width = width; return this; }

	public List<LatLng> getPoints() { return points; }

	public int getColor() { return color; }

	public float getWidth() { return width; }
}
