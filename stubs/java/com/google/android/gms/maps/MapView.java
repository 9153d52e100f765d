// Stand-in for Google Play services, used because no Play services app and no map servers exist here.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

// Einfache Karte ohne Kacheln: zeichnet Linien, Markierungen und die eigene Position, ein Tipp wird zu onMapClick.
public class MapView extends FrameLayout {
	private final GoogleMap map = new GoogleMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	boolean resumed;

	public MapView(Context context) { this(context, null); }

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/**
	 * Empty here, while the library's MapView needs onCreate before it can show a map; the saved
	 * state is ignored.
	 */
	public void onCreate(Bundle savedInstanceState) {}

	public void onResume() {
		resumed = true;
		map.listen();
	}

	public void onPause() {
		resumed = false;
		map.listen();
	}

	public void onDestroy() { onPause(); }

	public void onLowMemory() {}

	public void getMapAsync(OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every finger lift becomes a map click, even at the end of a drag, and no touch gesture
		// moves the camera, unlike the library.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (map.mapClickListener != null)
				map.mapClickListener.onMapClick(map.getProjection().fromScreenLocation(new Point(Math.round(event.getX()), Math.round(event.getY()))));
			performClick();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only a plain background colour is drawn, with no map tiles; the hybrid type just picks a
		// darker colour.
		canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_HYBRID ? 0xFF3B4A32 : 0xFFEEEBE3);
		Projection p = map.getProjection();
		paint.setStyle(Paint.Style.STROKE);
		for (Polyline line : map.polylines) {
			Path path = new Path();
			boolean first = true;
			for (LatLng ll : line.getPoints()) {
				Point s = p.toScreenLocation(ll);
				if (first)
					path.moveTo(s.x, s.y);
				else
					path.lineTo(s.x, s.y);
				first = false;
			}
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			canvas.drawPath(path, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(14 * getResources().getDisplayMetrics().density);
		for (Marker m : map.markers) {
			Point s = p.toScreenLocation(m.getPosition());
			paint.setColor(Color.HSVToColor(new float[] { m.getHue(), 1, 1 }));
			canvas.drawCircle(s.x, s.y, 12, paint);
			if (m.isInfoWindowShown() && m.getTitle() != null) {
				paint.setColor(Color.BLACK);
				canvas.drawText(m.getTitle(), s.x + 16, s.y, paint);
			}
		}
		if (map.myLocation != null) {
			Point s = p.toScreenLocation(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
			paint.setColor(Color.BLUE);
			canvas.drawCircle(s.x, s.y, 10, paint);
		}
	}
}
