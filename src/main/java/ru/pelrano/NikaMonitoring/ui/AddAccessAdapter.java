/*
 * Binds the contact list from AddAccessActivity to rows showing name, phone, photo and the state
 * of an access request. The activity must implement View.OnClickListener. getView gives that
 * listener to the add and request-sent buttons and tags them with the phone, so taps go back to
 * the activity. Each bind first resets the row to a default state. fillData then asks
 * FriendsManager about the phone and shows a progress bar, a done button or an error text.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.RoundedImageView;

import java.util.List;

import ru.pelrano.NikaMonitoring.FriendsManager;
import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.DeviceContact;

public class AddAccessAdapter  extends BaseAdapter {

    /**
     * The same list object that the activity refills in fillContacts, so a notifyDataSetChanged
     * call is enough to show its changes.
     */
    private List<DeviceContact> mData;
    private LayoutInflater mInflater;
    private ContentResolver mContentResolver;
    private View.OnClickListener mButtonListener;

    /**
     * Throws ClassCastException naming the activity when it does not implement
     * View.OnClickListener.
     */
    public AddAccessAdapter(Activity activity, List<DeviceContact> data) {
        try {
            mButtonListener = (View.OnClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement View.OnClickListener");
        }
        mContentResolver = activity.getContentResolver();
        mInflater = activity.getLayoutInflater();
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public DeviceContact getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever the list is refiltered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        final ViewHolder holder;

        // A recycled row brings its ViewHolder in the view tag, so findViewById runs only for
        // newly inflated rows.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.view_contact, parent, false);

            holder = new ViewHolder();
            holder.textViewName = (TextView) view.findViewById(R.id.textViewName);
            holder.textViewPhone = (TextView) view.findViewById(R.id.textViewPhone);
            holder.contactImage = (RoundedImageView) view.findViewById(R.id.contact_image);
            holder.bar = (ProgressBar) view.findViewById(R.id.progress_bar);
            holder.addButton = (ImageButton) view.findViewById(R.id.add_access_btn);
            holder.askButton = (ImageButton) view.findViewById(R.id.ask_access_btn);
            holder.requestSent = (ImageButton) view.findViewById(R.id.request_sent_btn);
            holder.exception = (TextView) view.findViewById(R.id.exception_tv);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // The ask button is always hidden in this list.
        holder.askButton.setVisibility(View.GONE);
        holder.addButton.setTag(mData.get(position).phone);
        holder.addButton.setOnClickListener(mButtonListener);
        holder.requestSent.setOnClickListener(mButtonListener);

        // The reset is needed because a recycled row may still show the progress bar, done button
        // or error of a different contact.
        prepareDefaultViewState(holder);

        fillData(holder, position);

        return view;
    }

    /**
     * Without a thumbnail URI the row shows the ic_no_contact drawable. A phone still being
     * processed shows the progress bar and hides the add button. Otherwise, a stored result with
     * an API exception shows that exception's message. A result without one shows the done button,
     * tagged with the phone so a tap shows the result again. With no result, the default state
     * stays.
     */
    private void fillData(ViewHolder holder, int position) {

        holder.textViewName.setText(mData.get(position).name);
        holder.textViewPhone.setText(mData.get(position).phone);
        if (mData.get(position).photoThumbnailUri != null) {
            Uri photoUri = Uri.parse(mData.get(position).photoThumbnailUri);
            Bitmap bitmap = UiUtil.loadBitmap(photoUri, mContentResolver);
            holder.contactImage.setImageBitmap(bitmap);
        } else {
            holder.contactImage.setImageDrawable(NikaApplication.getInstance().getResources().getDrawable(R.drawable.ic_no_contact));
        }
        if (FriendsManager.getInstance().isAddAccessProcessed(mData.get(position).phone)) {
            holder.bar.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.INVISIBLE);
        } else {

            AsyncResult<String> phoneResult = FriendsManager.getInstance().getAddingResultByPhone(mData.get(position).phone);
            if (phoneResult != null && phoneResult.getApiException() != null) {
                String exception = NikaApplication.getInstance().getString(phoneResult.getApiException().getMessageResourceId());
                holder.exception.setText(exception);
                holder.exception.setVisibility(View.VISIBLE);
            } else if (phoneResult != null) {
                holder.requestSent.setImageDrawable(NikaApplication.getInstance().getResources().getDrawable(R.drawable.done_));
                holder.requestSent.setVisibility(View.VISIBLE);
                holder.requestSent.setTag(mData.get(position).phone);
                holder.addButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void prepareDefaultViewState(ViewHolder holder) {
        holder.textViewName.clearComposingText();
        holder.textViewPhone.clearComposingText();
        holder.bar.setVisibility(View.INVISIBLE);
        holder.addButton.setVisibility(View.VISIBLE);
        holder.requestSent.setVisibility(View.INVISIBLE);
        holder.exception.setVisibility(View.GONE);
    }

    private static class ViewHolder {
        TextView textViewName;
        TextView textViewPhone;
        RoundedImageView contactImage;
        ProgressBar bar;
        ImageButton addButton;
        ImageButton askButton;
        ImageButton requestSent;
        TextView exception;
    }
}
