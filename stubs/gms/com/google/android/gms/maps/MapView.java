/*
 * Stand-in for Google Play services (maps): the map's view, a plain FrameLayout that draws no tiles. It owns
 * one GoogleMap stand-in, handed to each getMapAsync callback on the main looper. Written for this project
 * from its callers; the device's map service is not available here.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private GoogleMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the map. No saved camera is kept by the callers, so the state is not read. */
    public void onCreate(Bundle savedInstanceState) {
        map();
    }

    /** Nothing to resume: the stand-in renders nothing. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap googleMap = map();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(googleMap);
            }
        });
    }

    private GoogleMap map() {
        if (map == null) {
            map = new GoogleMap(this);
        }
        return map;
    }
}
