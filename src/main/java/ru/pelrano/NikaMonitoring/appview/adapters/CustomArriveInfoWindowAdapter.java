/*
 * Supplies one info window for map markers that shows an arrival time. The window is inflated once
 * and reused for every marker. getInfoWindow copies the marker's snippet into it before returning
 * it.
 */
package ru.pelrano.NikaMonitoring.appview.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import ru.pelrano.NikaMonitoring.R;

public class CustomArriveInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    LayoutInflater inflater = null;
    private  View view;
    private TextView tvTimeArrive;
    private LinearLayout llBlockTimeArrive;

    public CustomArriveInfoWindowAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        // Inflated once with no parent, so every marker receives this same view instance with only
        // its text changed.
        view = inflater.inflate(R.layout.fragment_map_arrive_time_info_window, null);

        tvTimeArrive = (TextView) view.findViewById(R.id.tv_time_to_arrive);
        llBlockTimeArrive = (LinearLayout) view.findViewById(R.id.ll_block_data_arrive_to_point);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Shows the marker snippet as the arrival time; empty when the marker has none.
        String snippet = marker.getSnippet();
        tvTimeArrive.setText(snippet != null ? snippet : "");
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The Maps SDK calls getInfoContents only when getInfoWindow returns null, which never
        // happens here.
        return null;
    }
}
