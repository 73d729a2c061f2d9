/*
 * Lists geozones from a cursor. Each row is bound from a Geozone read from the current cursor row.
 * The type icon is tinted with the zone's color and set to a circle or polygon shape. An edit icon
 * appears only for editable circle zones. Name and description visibility depend on which of them
 * is empty. Both the row and its edit icon are tagged with the zone id, so the caller's shared
 * listener and any row click handler can tell which zone was chosen.
 */
package ru.pelrano.NikaMonitoring.appview.adapters;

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
import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Geozone;

public class GeozoneListAdapter extends CursorAdapter {
    private LayoutInflater mLayoutInflater;

    private View.OnClickListener mListener;
    private Context mContext;

    public GeozoneListAdapter(Context context, Cursor cursor, View.OnClickListener listener) {
        // Auto-requery is off, so the list updates only when the cursor is swapped or requeried.
        super(context, cursor, false);

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mListener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return mLayoutInflater.inflate(R.layout.item_geozone, viewGroup, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Geozone geozone = new Geozone(cursor);
        // The row carries the zone id so a row click can be mapped back to its geozone.
        view.setTag(geozone.getId());
        TextView name = view.findViewById(R.id.geozone_name);
        TextView description = view.findViewById(R.id.geozone_description);
        ImageView typeIcon = view.findViewById(R.id.geozone_type_icon);

        // Color.parseColor throws IllegalArgumentException if the color string is not a format it
        // accepts, such as "#RRGGBB".
        typeIcon.setColorFilter(Color.parseColor(geozone.getColorAsString()), PorterDuff.Mode.SRC_ATOP);
        View editorIcon = view.findViewById(R.id.geozone_editor_icon);
        editorIcon.setOnClickListener(mListener);
        // The edit icon carries the zone id, so the listener passed to the constructor can tell
        // which zone to edit.
        editorIcon.setTag(geozone.getId());

        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            name.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            description.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        // Only a circle zone that is also editable gets the edit icon; for example, an editable
        // polygon zone shows the polygon icon with the editor hidden. INVISIBLE rather than GONE
        // keeps the icon's space, so row layouts line up.
        if (geozone.getType().equals(UIConstantsVariables.VALUE_TYPE_GEOZONES_CIRCLE) && geozone.isEditable()) {
            view.findViewById(R.id.geozone_editor_icon).setVisibility(View.VISIBLE);
            typeIcon.setImageDrawable(NikaApplication.getInstance().getResources().getDrawable(R.drawable.circle_icon));
        } else {
            view.findViewById(R.id.geozone_editor_icon).setVisibility(View.INVISIBLE);
            typeIcon.setImageDrawable(NikaApplication.getInstance().getResources().getDrawable(R.drawable.polygon_icon));
        }

        name.setText(geozone.getName());
        description.setText(geozone.getDescription());

        // An empty name is replaced by a placeholder, and the description is hidden even when it
        // has text.
        if (name.getText().toString().length() == 0) {
            name.setText(mContext.getString(R.string.without_name));
            name.setVisibility(View.VISIBLE);
            description.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because a reused row may have had its description
            // hidden by an earlier binding.
            if (description.getText().toString().length() == 0) {
                description.setVisibility(View.GONE);
            } else {
                description.setVisibility(View.VISIBLE);
            }
        }
    }

}
