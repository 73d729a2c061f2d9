/*
 * Shows a list whose rows pair two parallel lists: each row displays the string from the values
 * list and tags its delete button with the matching object from the data list. One click listener,
 * passed in by the caller, is shared by every row's delete button. The listener finds out which
 * item was clicked by reading the button's tag. Rows are recycled through a ViewHolder stored as
 * the row view's tag.
 */
package ru.pelrano.NikaMonitoring.appview.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;

public class CustomArrayAdapter<T> extends BaseAdapter {
    public static class ViewHolder {
        TextView value;
        View btnDelete;
    }

    private LayoutInflater mInflater;
    private List<T> mData;
    private List<String> mValues;
    private int mResource;
    private View.OnClickListener mListener;

    public CustomArrayAdapter(List<String> values, List<T> data, View.OnClickListener listener, LayoutInflater inflater, int resource) {
        mData = data;
        mValues = values;
        mListener = listener;
        mInflater = inflater;
        mResource = resource;
    }

    @Override
    public int getCount() {
        // The count comes from the data list, so the values list needs an entry for every data
        // position or getView throws IndexOutOfBoundsException.
        return mData.size();
    }

    @Override
    public T getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(mResource, viewGroup, false);
            holder = new ViewHolder();
            holder.value = view.findViewById(R.id.value);
            holder.btnDelete = view.findViewById(R.id.delete_btn);
            // The listener is attached only when a row is first inflated; recycled rows keep it,
            // which works because every row shares the same listener.
            holder.btnDelete.setOnClickListener(mListener);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The regular font is applied only when the bold font has loaded; otherwise the layout's
        // own typeface stays.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            holder.value.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }
        holder.value.setText(mValues.get(i));
        // The tag is reset on every bind because a recycled row may now stand for a different
        // position, and the click listener relies on it.
        holder.btnDelete.setTag(mData.get(i));
        return view;
    }

}
