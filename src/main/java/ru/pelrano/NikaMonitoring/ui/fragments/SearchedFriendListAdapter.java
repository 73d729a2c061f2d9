/*
 * Shows search results as rows with a name, a subtitle and an add control, and reports add taps to
 * an OnAddFriendClickListener. Each getView call works out a row's look from the item's isFriend
 * and isProcessed flags alone, so a changed flag shows up on the next redraw of that row.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.model.models.SearchedFriend;

public class SearchedFriendListAdapter extends ArrayAdapter<SearchedFriend> {
    private int mResource;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private OnAddFriendClickListener mOnAddFriendListener;

    public interface OnAddFriendClickListener {
        public void onAddFriendClick(SearchedFriend searchedFriend);
    }


    public SearchedFriendListAdapter(Context context, int resource,
                                    OnAddFriendClickListener onAddFriendListener) {
        // The resource also goes to ArrayAdapter, but getView inflates it itself and reuses
        // convertView when one is given.
        super(context, resource);
        mContext = context;
        mResource = resource;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mOnAddFriendListener = onAddFriendListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View result = convertView;

        if (result == null) {
            result = mLayoutInflater.inflate(mResource, parent, false);
        }

        SearchedFriend searchedFriend = getItem(position);

        TextView title = (TextView) result.findViewById(R.id.title);
        title.setText(searchedFriend.name);

        TextView subtitle = (TextView) result.findViewById(R.id.subtitle);
        if (searchedFriend.isFriend) {
            subtitle.setText(mContext.getString(R.string.added_to_friends));
        } else {
            subtitle.setText(searchedFriend.login);
        }

        ProgressBar progressBar = (ProgressBar)result.findViewById(R.id.progress_bar);
        ImageView addButton = (ImageView) result.findViewById(R.id.add_button);

        // There are three exclusive states: a friend shows neither control, a processed item shows
        // only the spinner, and any other item shows only the add button.
        if (searchedFriend.isFriend) {
            addButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        } else if (searchedFriend.isProcessed) {
            progressBar.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.INVISIBLE);
        } else {
            addButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        final int itemPosition = position;
        // A new listener is set on every bind because a recycled row still carries the listener of
        // its previous item. The item is fetched at click time from the captured position, and a
        // null listener makes taps do nothing.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAddFriendListener != null) {
                    SearchedFriend item = getItem(itemPosition);
                    mOnAddFriendListener.onAddFriendClick(item);
                }
            }
        });
        return result;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only rows of people who are already friends are enabled, so list taps reach only
        // existing friends while the add button handles the rest.
        SearchedFriend item = getItem(position);
        return item.isFriend;
    }
}
