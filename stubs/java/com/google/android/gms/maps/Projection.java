// Stand-in for Google Play services, used because no Play services app and no map servers exist here.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

// Web-Mercator um das Kartenzentrum: die Welt ist 256dp * 2^zoom breit, das Zentrum liegt in der Mitte der Ansicht.
public final class Projection {
	private final double scale, cx, cy, w2, h2;

	Projection(LatLng target, float zoom, int width, int height, float density) {
		scale = 256 * density * Math.pow(2, zoom);
		cx = x(target.longitude);
		cy = y(target.latitude);
		w2 = width / 2.0;
		h2 = height / 2.0;
	}

	private double x(double lon) { return (lon + 180) / 360 * scale; }

	private double y(double lat) {
		double s = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * scale;
	}

	public Point toScreenLocation(LatLng p) {
		return new Point((int) Math.round(x(p.longitude) - cx + w2), (int) Math.round(y(p.latitude) - cy + h2));
	}

	public LatLng fromScreenLocation(Point p) {
		double n = Math.PI * (1 - 2 * (p.y - h2 + cy) / scale);
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), (p.x - w2 + cx) / scale * 360 - 180);
	}
}
