/*
 * Builds a sectioned list of friends and operators from one cursor. Each row's "item_type" column
 * decides whether it is a section header or a person. newView and bindView both ask
 * getItemViewType for the cursor's current position to choose a layout and a binding. Two view
 * types let the list recycle header and person rows separately. isEnabled makes header rows
 * unselectable. Header text comes from the row's "type" column.
 */
package ru.pelrano.NikaMonitoring.appview.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Friend;

public class FriendListAdapter extends android.support.v4.widget.CursorAdapter {
    LayoutInflater mLayoutInflater;
    Context mContext;

    private static final int SECTION_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 1;

    public FriendListAdapter(Context context, Cursor cursor) {
        // The third argument turns off auto-requery, so changes to the cursor's data are not
        // reloaded unless the cursor is swapped or requeried elsewhere.
        super(context, cursor, false);

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // getItemViewType repositions the cursor through getItem, but to the same position, so the
        // cursor still points at the row being built.
        int rowType = getItemViewType(cursor.getPosition());

        switch (rowType) {
            case SECTION_VIEW_TYPE:
                return mLayoutInflater.inflate(R.layout.section_list_item, viewGroup, false);
            case ITEM_VIEW_TYPE:
                return mLayoutInflater.inflate(R.layout.friend_list_item, viewGroup, false);
            default:
                // Reached only if "item_type" holds a value other than 0 or 1.
                throw new IllegalStateException("Unexpected view type " + getItemViewType(cursor.getPosition()));
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int rowType = getItemViewType(cursor.getPosition());

        switch (rowType) {
            case ITEM_VIEW_TYPE:
                Friend friend = new Friend(cursor);
                TextView tvTitle = (TextView) view.findViewById(R.id.title);
                String name = friend.getName("");
                // A friend with an empty name shows the platform's "unknown name" string instead
                // of a blank title.
                tvTitle.setText("".equals(name) ? mContext.getString(android.R.string.unknownName) : name);
                TextView tvSubtitle = view.findViewById(R.id.subtitle);
                tvSubtitle.setText(friend.getLogin(""));
                break;
            case SECTION_VIEW_TYPE:
                TextView section = view.findViewById(R.id.section);
                // A "type" value other than TYPE_FRIEND or TYPE_OPERATOR leaves whatever text the
                // header view already holds.
                int cursorOperator = cursor.getInt(cursor.getColumnIndex("type"));
                if (cursorOperator == Friend.TYPE_FRIEND){
                    section.setText(context.getString(R.string.friends));
                }else if (cursorOperator == Friend.TYPE_OPERATOR){
                    section.setText(context.getString(R.string.operators));
                }

                if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
                    section.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
                }
                break;
        }
    }

    @Override
    @SuppressWarnings("ResourceType")
    public int getItemViewType(int position) {
        // getItem moves the shared cursor to position and returns that same cursor, so it is
        // left open after reading the type.
        Cursor cursor = (Cursor) this.getItem(position);
        // The value is used directly as the view type, so it must be 0 or 1 to stay within the two
        // types declared by getViewTypeCount.
        int result = cursor.getInt(cursor.getColumnIndex("item_type"));

        return result;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are disabled so they cannot be clicked or selected like person rows.
        return getItemViewType(position) != SECTION_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
