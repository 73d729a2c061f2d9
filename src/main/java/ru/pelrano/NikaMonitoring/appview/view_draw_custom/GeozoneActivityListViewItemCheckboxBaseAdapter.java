/*
 * Feeds a list of GeozoneActivityListViewItem entries to an Android list view, one row per entry,
 * each row a checkbox plus a gray text label. getView either reuses a recycled row, reading its
 * view holder back from the view tag, or inflates a new row, tints its text and stores a fresh
 * holder in the tag. Either way it then copies the entry's checked state and text into the row.
 */
package ru.pelrano.NikaMonitoring.appview.view_draw_custom;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import ru.pelrano.NikaMonitoring.R;

public class GeozoneActivityListViewItemCheckboxBaseAdapter extends BaseAdapter {

    private List<GeozoneActivityListViewItem> listViewItemDtoList = null;

    private Context ctx = null;

    public GeozoneActivityListViewItemCheckboxBaseAdapter(Context ctx, List<GeozoneActivityListViewItem> listViewItemDtoList)
    {
        this.ctx = ctx;
        this.listViewItemDtoList = listViewItemDtoList;
    }

    /**
     * Number of items in the list.
     */
    @Override
    public int getCount() {
        int ret = 0;
        // A null list counts as zero rows, so the list view asks for no rows at all.
        if(listViewItemDtoList!=null)
        {
            ret =listViewItemDtoList.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        Object ret =null;
        if(listViewItemDtoList !=null) {
            ret = listViewItemDtoList.get(position);
        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an entry's id changes if the list is reordered.
        return position;
    }

    /**
     * Create every list item view UI.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GeozoneActivityListViewItemViewHolder holder = null;
        if(convertView!=null)
        {
            holder = (GeozoneActivityListViewItemViewHolder)convertView.getTag();
        }else
        {
            convertView =  View.inflate(ctx, R.layout.activity_list_view_with_checkbox_item,null);
            CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.list_view_item_checkbox);
            TextView itemText = (TextView) convertView.findViewById(R.id.list_view_item_text);
            int textColour = ContextCompat.getColor(ctx, R.color.darker_gray);
            itemText.setTextColor(textColour);

            holder = new GeozoneActivityListViewItemViewHolder(convertView);
            holder.setItemCheckbox(checkBox);
            holder.setItemTextView(itemText);

            // The recycled-row branch reads this tag back; without it, getTag would return no
            // holder when the row is reused.
            convertView.setTag(holder);
        }

        GeozoneActivityListViewItem  listViewItemDto = listViewItemDtoList.get(position);
        // Both fields are set on every call because a recycled row still shows the state of
        // whichever entry it last displayed.
        holder.getItemCheckbox().setChecked(listViewItemDto.isChecked());
        holder.getItemTextView().setText(listViewItemDto.getItemText());
        return convertView;
    }
}
