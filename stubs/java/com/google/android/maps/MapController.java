// Stand-in for the Google Maps v1 add-on (com.google.android.maps), a map renderer that cannot be had
// here: it keeps the centre, zoom and overlays that the app sets and draws no map. Called members only.
package com.google.android.maps;

public class MapController {
	GeoPoint mCenter;
	int mZoom = 1;

	public void setCenter(GeoPoint point) {
		mCenter = point;
	}

	public int setZoom(int zoomLevel) {
		mZoom = Math.max(1, Math.min(21, zoomLevel));
		return mZoom;
	}
}
