/*
 * Supplies list rows for device contacts, each with name, phone, photo and an add-access button
 * whose look follows the add-access state FriendsManager keeps for that phone. getView inflates or
 * recycles a row and binds the shared listener. prepareDefaultViewState resets visibility, and
 * fillData then overrides it. fillData shows a spinner while a request runs, an error message when
 * the stored result holds an API exception, or a sent marker when a result exists without one. The
 * phone number rides as the view tag of the add and sent buttons, so the shared listener can tell
 * which contact was tapped.
 */
package ru.pelrano.NikaMonitoring.appview.adapters;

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

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.managers.FriendsManager;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.models.DeviceContact;

public class AddAccessAdapter extends BaseAdapter {

    private List<DeviceContact> mData;
    private LayoutInflater mInflater;
    private ContentResolver mContentResolver;
    private View.OnClickListener mButtonListener;

    /**
     * The listener handles clicks on the add and sent buttons of every row; the activity supplies
     * the content resolver for contact photos and the inflater for row layouts.
     */
    public AddAccessAdapter(Activity context, List<DeviceContact> data, View.OnClickListener buttonListener) {
        try {
            mButtonListener = buttonListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement View.OnClickListener");
        }
        mContentResolver = context.getContentResolver();
        mInflater = context.getLayoutInflater();
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public DeviceContact getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are list positions, so an id follows the position, not the contact, if the list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Child views are looked up once per inflated row and kept in a ViewHolder tag; recycled
        // rows reuse that holder, so each bind must reset every visibility it may have changed.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_contact, viewGroup, false);
            holder = new ViewHolder();
            holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
            holder.textViewPhone = (TextView) convertView.findViewById(R.id.textViewPhone);
            holder.contactImage = (RoundedImageView) convertView.findViewById(R.id.contact_image);
            holder.bar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            holder.addButton = (ImageButton) convertView.findViewById(R.id.add_access_btn);
            holder.askButton = (ImageButton) convertView.findViewById(R.id.ask_access_btn);
            holder.requestSent = (ImageButton) convertView.findViewById(R.id.request_sent_btn);
            holder.exception = (TextView) convertView.findViewById(R.id.exception_tv);

            // The regular face is applied only when the font manager has a bold face loaded; that
            // check serves as the sign that the custom fonts are available.
            if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
                holder.textViewName.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
                holder.textViewPhone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
                holder.exception.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //Hide Ask access btn
        holder.askButton.setVisibility(View.GONE);

        // The phone tag tells the shared listener which contact to act on; it is set on every bind
        // because a recycled row may have shown another contact.
        holder.addButton.setTag(mData.get(i).phone);
        holder.addButton.setOnClickListener(mButtonListener);
        holder.requestSent.setOnClickListener(mButtonListener);

        // The reset must come before fillData, or a recycled row could keep a spinner, error text
        // or sent marker from its previous contact.
        prepareDefaultViewState(holder);
        fillData(holder, i);

        return convertView;
    }

    private void prepareDefaultViewState(ViewHolder holder) {
        holder.textViewName.clearComposingText();
        holder.textViewPhone.clearComposingText();
        holder.bar.setVisibility(View.INVISIBLE);
        holder.addButton.setVisibility(View.VISIBLE);
        holder.requestSent.setVisibility(View.INVISIBLE);
        holder.exception.setVisibility(View.GONE);
    }


    private void fillData(final ViewHolder holder, final int i) {
        holder.textViewName.setText(mData.get(i).name);
        holder.textViewPhone.setText(mData.get(i).phone);
        if (mData.get(i).photoThumbnailUri != null) {
            // The thumbnail is decoded synchronously while the row is bound, on the thread that
            // calls getView.
            Bitmap bitmap = UiUtil.loadBitmap(Uri.parse(mData.get(i).photoThumbnailUri), mContentResolver);
            holder.contactImage.setImageBitmap(bitmap);
        } else {
            holder.contactImage.setImageDrawable(NikaApplication.getInstance().getResources().getDrawable(R.drawable.ic_no_contact));
        }

        //Add access is processing right now
        if (FriendsManager.getInstance().isAddAccessProcessed(mData.get(i).phone)) {
            // While the request runs, the spinner takes the add button's place, and no stored
            // result is consulted.
            holder.bar.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.INVISIBLE);
        } else {
            //Exception
            AsyncResult<String> result = FriendsManager.getInstance().getAddingResultByPhone(mData.get(i).phone);

            // With no stored result at all, the row keeps the default state from
            // prepareDefaultViewState, showing the add button only.
            if (result != null && result.getApiException() != null) {
                // The API exception maps to a string resource id, and that text replaces the
                // message view's default hidden state.
                String s = NikaApplication.getInstance().getString(result.getApiException().getMessageResourceId());
                holder.exception.setText(s);
                holder.exception.setVisibility(View.VISIBLE);
            }
            //Request Sent
            else if (result != null) {

                // Any stored result without an exception counts as sent, whatever its data holds;
                // the add button is hidden and the sent button takes the phone tag.
                holder.requestSent.setImageDrawable(NikaApplication.getInstance().getResources().getDrawable(R.drawable.done_));
                holder.requestSent.setVisibility(View.VISIBLE);
                holder.requestSent.setTag(mData.get(i).phone);
                holder.addButton.setVisibility(View.INVISIBLE);

            }

        }

    }

    private static class ViewHolder {
        TextView textViewName;
        TextView textViewPhone;
        RoundedImageView contactImage;
        ProgressBar bar;
        ImageButton addButton, requestSent, askButton;
        TextView exception;
    }

}
