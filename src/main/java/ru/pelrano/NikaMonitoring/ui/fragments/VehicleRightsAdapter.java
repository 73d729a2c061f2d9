/*
 * Renders each VehicleRights entry as a row with the entry's name and an access state derived from
 * whether it holds the "VehicleAccess" right. The same check drives both the subtitle text and the
 * checkbox. While an entry is processing, a progress bar takes the checkbox's place.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.VehicleRights;

public class VehicleRightsAdapter extends ArrayAdapter<VehicleRights> {

    private final Context mContext;
    private final int mResource;
    private final LayoutInflater mLayoutInflater;

    public VehicleRightsAdapter(Context context, int resource) {
        super(context, resource);
        mContext = context;
        mResource = resource;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled row views are reused; a new view is inflated from the constructor's layout only
        // when none is supplied.
        View result = convertView;
        if (result == null) {
            result = mLayoutInflater.inflate(mResource, parent, false);
        }

        VehicleRights vehicleRights = getItem(position);

        TextView title = (TextView) result.findViewById(R.id.title);
        title.setText(vehicleRights.name);

        TextView subtitle = (TextView) result.findViewById(R.id.subtitle);
        // Subtitle and checkbox both come from the same "VehicleAccess" check, so they always
        // agree.
        if (vehicleRights.hasRight("VehicleAccess")) {
            subtitle.setText(mContext.getString(R.string.has_access));
        } else {
            subtitle.setText(mContext.getString(R.string.no_access));
        }

        CheckBox checkBox = (CheckBox) result.findViewById(R.id.checkBox);
        checkBox.setChecked(vehicleRights.hasRight("VehicleAccess"));

        ProgressBar progressBar = (ProgressBar) result.findViewById(R.id.command_bar);
        // INVISIBLE rather than GONE keeps the row's layout stable while the two views swap.
        if (vehicleRights.isProcessing) {
            checkBox.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else { // Hide
            progressBar.setVisibility(View.INVISIBLE);
            checkBox.setVisibility(View.VISIBLE);
        }
        return result;
    }

}
