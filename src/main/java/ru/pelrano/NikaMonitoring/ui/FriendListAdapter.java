/*
 * Feeds a ListView from one cursor that mixes section header rows and friend rows, told apart by
 * the "item_type" column (0 header, 1 friend). newView and bindView ask getItemViewType for the
 * current row, inflate the matching layout and fill either the section caption or the friend's
 * name and login. Headers are disabled, so only friends can be clicked.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.Friend;

public class FriendListAdapter extends CursorAdapter {

    private final static int SECTION_VIEW_TYPE = 0;
    private final static int ITEM_VIEW_TYPE = 1;

    LayoutInflater mLayoutInflater;
    Context mContext;

    public FriendListAdapter(Context context, Cursor c) {
        super(context, c, false);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public View newView(Context context, final Cursor cursor, ViewGroup parent) {
        final View view;
        // The cursor is already moved to the row being built, so its position selects the layout.
        switch (getItemViewType(cursor.getPosition())) {
            case SECTION_VIEW_TYPE:
                view = mLayoutInflater.inflate(R.layout.section_list_item, parent, false);
                break;
            case ITEM_VIEW_TYPE:
                view = mLayoutInflater.inflate(R.layout.friend_list_item, parent, false);
                break;
            default:
                throw new IllegalStateException("Unexpected view type " + getItemViewType(cursor.getPosition()));
        }

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView textView;
        switch (getItemViewType(cursor.getPosition())) {
        case SECTION_VIEW_TYPE:
            textView = (TextView) view.findViewById(R.id.section);
            // The header's "type" column picks the caption: 0 gives friends, 1 gives operators,
            // and any other value leaves the text untouched.
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            if (type == 0) {
                textView.setText(context.getString(R.string.friends));
            } else if (type == 1) {
                textView.setText(context.getString(R.string.operators));
            }
            break;

        case ITEM_VIEW_TYPE:
            Friend friend = new Friend(cursor);

            textView = (TextView) view.findViewById(R.id.title);
            String name = friend.getName("");
            // An empty name from getName("") falls back to the platform's unknown name string.
            if ("".equals(name)) {
                name = mContext.getString(android.R.string.unknownName);
            }
            textView.setText(name);

            textView = (TextView) view.findViewById(R.id.subtitle);
            textView.setText(friend.getLogin(""));
            break;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2; // для секций и для объектов
    }

    @Override
    public int getItemViewType(int position) {
        // getItem moves the adapter's cursor to position and returns it, so item_type is read from
        // that row.
        Cursor item = (Cursor) getItem(position);
        int type = item.getInt(item.getColumnIndex("item_type"));
        return type;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows report as disabled, so the list does not treat them as clickable.
        return getItemViewType(position) != SECTION_VIEW_TYPE;
    }
}
