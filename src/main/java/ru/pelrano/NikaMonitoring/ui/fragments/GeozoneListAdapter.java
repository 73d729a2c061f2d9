/*
 * A cursor-backed adapter that builds a Geozone from the current cursor row and turns it into a
 * list item. newView only inflates the layout. bindView fills the item each time a row is shown or
 * recycled, and tags both the item and its editor icon with the geozone id so click handlers can
 * tell which geozone was chosen. The listener passed in is attached to every editor icon.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.Geozone;

public class GeozoneListAdapter extends CursorAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private View.OnClickListener mListener;

    public GeozoneListAdapter(Context context, Cursor c, View.OnClickListener listener) {
        // Passing false turns off CursorAdapter's automatic requery; the owner supplies fresh
        // cursors through swapCursor.
        super(context, c, false);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mListener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mLayoutInflater.inflate(R.layout.item_geozone, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        Geozone geozone = new Geozone(cursor);
        // The id tag is read back as an Integer by the fragment's row-click handler.
        view.setTag(geozone.getId());

        TextView name = (TextView) view.findViewById(R.id.geozone_name);
        TextView description = (TextView) view.findViewById(R.id.geozone_description);
        ImageView geozoneIcon = (ImageView) view.findViewById(R.id.geozone_type_icon);
        // Color.parseColor throws on an unrecognised string. SRC_ATOP keeps the icon's shape and
        // replaces its colour with the geozone's colour.
        int newColor = Color.parseColor(geozone.getColorAsString());
        geozoneIcon.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
        View iconType = view.findViewById(R.id.geozone_editor_icon);
        iconType.setOnClickListener(mListener);
        // The icon is tagged and gets the listener on every bind, even when it ends up hidden.
        iconType.setTag(geozone.getId());
        // Only editable "Circle" geozones show the editor icon. INVISIBLE rather than GONE keeps
        // its space, so all rows line up.
        if(geozone.getType().equals("Circle") && geozone.isEditable()) {
            view.findViewById(R.id.geozone_editor_icon).setVisibility(View.VISIBLE);
            geozoneIcon.setImageDrawable(
                    NikaApplication.getInstance().getResources().getDrawable(R.drawable.circle_icon));
        } else {
            view.findViewById(R.id.geozone_editor_icon).setVisibility(View.INVISIBLE);
            geozoneIcon.setImageDrawable(
                    NikaApplication.getInstance().getResources().getDrawable(R.drawable.polygon_icon));
        }

        name.setText(geozone.getName());
        description.setText(geozone.getDescription());

        // An empty name gets a placeholder and hides the description. An empty description alone
        // is hidden too. Visibility is set in every branch because rows are recycled.
        if (name.getText().toString().length() == 0) {
            name.setText(mContext.getString(R.string.without_name));
            name.setVisibility(View.VISIBLE);
            description.setVisibility(View.GONE);
        } else if (description.getText().toString().length() == 0) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
        }
    }
}
