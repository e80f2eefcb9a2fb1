// Stand-in for the Google Maps v1 add-on (com.google.android.maps), a map renderer that cannot be had
// here: it keeps the centre, zoom and overlays that the app sets and draws no map. Called members only.
package com.google.android.maps;

public abstract class Overlay {
}
