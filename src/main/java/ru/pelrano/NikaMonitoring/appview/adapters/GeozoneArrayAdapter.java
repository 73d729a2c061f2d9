/*
 * Feeds a spinner with geozones, showing each zone's name in black in both the collapsed view and
 * the drop-down list. The regular soft font is used when it is available. Count and items come
 * straight from the list given to the constructor. The same list is also handed to ArrayAdapter.
 */
package ru.pelrano.NikaMonitoring.appview.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;

public class GeozoneArrayAdapter extends ArrayAdapter<Geozone> {

    private Context context;
    // Values shown in the spinner
    private ArrayList<Geozone> listGeozone;

    public GeozoneArrayAdapter(Context context, int textViewResourceId, ArrayList<Geozone> geozones) {
        // The layout resource reaches the superclass, but neither view method inflates it, so it
        // has no effect on how rows look.
        super(context, textViewResourceId, geozones);
        this.context = context;
        this.listGeozone = geozones;
    }

    @Override
    public int getCount() {
        // Counts the held list directly rather than relying on ArrayAdapter's own bookkeeping.
        return listGeozone.size();
    }

    @Override
    public Geozone getItem(int position) {
        return listGeozone.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // View for the collapsed state of the spinner
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is created on every call and convertView is ignored, so nothing is
        // recycled; each call pays for a fresh view.
        TextView label = new TextView(context);
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null){
            label.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
        label.setTextColor(Color.BLACK);
        label.setText(listGeozone.get(position).getName());

        return label;
    }

    // View for the items of the opened drop-down list
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Builds the drop-down row exactly as getView builds the collapsed one, so a styling
            // change should be made in both places.
            TextView label = new TextView(context);
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null){
            label.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
        label.setTextColor(Color.BLACK);
        label.setText(listGeozone.get(position).getName());

        return label;
    }
}
