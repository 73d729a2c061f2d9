/*
 * Supplies list rows for device contacts with an ask-access button. Each row's state combines the
 * ask result FriendsManager keeps per phone with whether the phone is in the owner vehicle phone
 * set given to the constructor. getView inflates or recycles a row, binds one shared listener to
 * the ask, existing-contact and sent buttons, and resets visibility in prepareDefaultViewState.
 * fillData then picks among in progress, API error, sent, refused status, and existing versus new
 * contact, switching which buttons show. loadBitmap reads thumbnails through the content resolver,
 * and each shown button carries the contact phone as its tag.
 */
package ru.pelrano.NikaMonitoring.appview.adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.RoundedImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_activity_presenter.MainMapActivityV4;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.managers.FriendsManager;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.models.DeviceContact;

public class AskAccessAdapter extends BaseAdapter {
    private List<DeviceContact> mData;
    private LayoutInflater mInflater;
    private ContentResolver mContentResolver;
    private View.OnClickListener mButtonListener;
    Activity activity;
    /**
     * Phones whose row shows the existing-contact button instead of the ask button, unless the row
     * is in progress or shows an API error.
     */
    private Set<String> mOwnerVehiclePhones;

    /**
     * The context is cast to MainMapActivityV4, and the content resolver and inflater come from
     * it; the listener handles clicks on the ask, existing-contact and sent buttons of every row.
     */
    public AskAccessAdapter(Context context, List<DeviceContact> data, Set<String> ownerVehiclePhones, View.OnClickListener buttonListener) {
        try {
            mButtonListener = buttonListener;
            activity = (MainMapActivityV4) context;
        } catch (ClassCastException e) {
        }
        mContentResolver = activity.getContentResolver();
        mInflater = activity.getLayoutInflater();
        mData = data;
        mOwnerVehiclePhones = ownerVehiclePhones;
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
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_contact, viewGroup, false);
            holder = new ViewHolder();
            holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
            holder.textViewPhone = (TextView) convertView.findViewById(R.id.textViewPhone);
            holder.contactImage = (RoundedImageView) convertView.findViewById(R.id.contact_image);
            holder.bar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            holder.askButton = (ImageButton) convertView.findViewById(R.id.ask_access_btn);
            holder.addButton = (ImageButton) convertView.findViewById(R.id.add_access_btn);
            holder.mtsContact = (ImageButton) convertView.findViewById(R.id.mts_contact_btn);
            holder.requestSent = (ImageButton) convertView.findViewById(R.id.request_sent_btn);
            holder.exception = (TextView) convertView.findViewById(R.id.exception_tv);

            if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
                holder.textViewName.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
                holder.textViewPhone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
                holder.exception.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //Hide Add access btn
        holder.addButton.setVisibility(View.GONE);

        // The phone tag tells the listener which contact to ask; it is rebound on every bind
        // because rows are recycled.
        holder.askButton.setTag(mData.get(i).phone);
        holder.askButton.setOnClickListener(mButtonListener);
        holder.mtsContact.setOnClickListener(mButtonListener);
        holder.requestSent.setOnClickListener(mButtonListener);


        // The reset comes before fillData so a recycled row drops the spinner, markers or error
        // text of the contact it showed before.
        prepareDefaultViewState(holder);
        fillData(holder, i);

        return convertView;
    }

    private void prepareDefaultViewState(ViewHolder holder) {
        holder.textViewName.clearComposingText();
        holder.textViewPhone.clearComposingText();
        holder.bar.setVisibility(View.INVISIBLE);
        holder.askButton.setVisibility(View.VISIBLE);
        // By default only the ask button shows; fillData turns on just what the current state
        // needs.
        holder.mtsContact.setVisibility(View.INVISIBLE);
        holder.requestSent.setVisibility(View.INVISIBLE);
        holder.exception.setVisibility(View.GONE);
    }


    private void fillData(final ViewHolder holder, final int i) {
        holder.textViewName.setText(mData.get(i).name);
        holder.textViewPhone.setText(mData.get(i).phone);
        if (mData.get(i).photoThumbnailUri != null) {
            Bitmap bitmap = loadBitmap(Uri.parse(mData.get(i).photoThumbnailUri));
            holder.contactImage.setImageBitmap(bitmap);
        } else {
            holder.contactImage.setImageDrawable(NikaApplication.getInstance().getResources().getDrawable(R.drawable.ic_no_contact));
        }

        //Ask access is processing right now
        if (FriendsManager.getInstance().isAskAccessProcessed(mData.get(i).phone)) {
            // In-progress rows show only the spinner; neither the stored result nor the owner
            // phone set is consulted.
            holder.bar.setVisibility(View.VISIBLE);
            holder.askButton.setVisibility(View.INVISIBLE);
        } else {
            //Exception
            AsyncResult<String> result = FriendsManager.getInstance().getAskingResultByPhone(mData.get(i).phone);

            // An API exception takes priority over the status string and the existing-contact
            // check, because both sit in the else branch.
            if (result != null && result.getApiException() != null) {
                String s = NikaApplication.getInstance().getApplicationContext().getString(result.getApiException().getMessageResourceId());
                holder.exception.setText(s);
                holder.exception.setVisibility(View.VISIBLE);
            }
            //Request Sent
            else {
                // Status stays null when no result is stored; then neither marker appears, and
                // only the contact check below decides the buttons.
                String status = null;
                if (result != null) {
                    status = result.getData();
                }
                // Statuses compare case-insensitively, so invitationsent and InvitationSent both
                // give the done marker.
                if (status != null && (status.equalsIgnoreCase("InvitationSent") || status.equalsIgnoreCase("InvitationWasSentEarlier"))) {
                    holder.requestSent.setImageDrawable(NikaApplication.getInstance().getResources().getDrawable(R.drawable.done_));
                    holder.requestSent.setVisibility(View.VISIBLE);
                    holder.requestSent.setTag(mData.get(i).phone);
                    holder.askButton.setVisibility(View.INVISIBLE);
                }
                //Error
                else if (status != null &&
                        (status.equalsIgnoreCase("UnableToInviteSelf") ||
                                status.equalsIgnoreCase("InvalidMsisdn") ||
                                status.equalsIgnoreCase("UnsupportedNetworkProvider") ||
                                status.equalsIgnoreCase("OwnMsisdnIsNotSpecified"))) {

                    // These four refusal statuses reuse the sent button with the error drawable,
                    // so the listener gets the same phone tag in either case.
                    holder.requestSent.setImageDrawable(NikaApplication.getInstance().getResources().getDrawable(R.drawable.error_));
                    holder.requestSent.setVisibility(View.VISIBLE);
                    holder.requestSent.setTag(mData.get(i).phone);
                    holder.askButton.setVisibility(View.INVISIBLE);
                }

                //Existing contact
                if (mOwnerVehiclePhones.contains(mData.get(i).phone)) {
                    holder.askButton.setVisibility(View.INVISIBLE);
                    holder.mtsContact.setVisibility(View.VISIBLE);
                    holder.mtsContact.setTag(mData.get(i).phone);

                }
                //New contact ask access
                else {
                    // For a new contact, the ask button returns only when no marker shows: with no
                    // result it is VISIBLE, and with status InvalidMsisdn it is INVISIBLE.
                    holder.askButton.setVisibility(holder.requestSent.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    holder.mtsContact.setVisibility(View.INVISIBLE);

                }

            }
        }
    }

    /**
     * Returns null for a null uri, for a stream the resolver returns as null, or for a missing
     * file. Decode exceptions are swallowed and also leave null. The stream is closed whether or
     * not decoding succeeds.
     */
    private Bitmap loadBitmap(Uri imageUri) {
        Bitmap bitmap = null;
        if (imageUri == null) {
            return bitmap;
        }
        InputStream inputStream = null;
        try {
            inputStream = mContentResolver.openInputStream(imageUri);
            if (inputStream == null) {
                return null;
            }
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {

            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
        } catch (FileNotFoundException e) {

        }
        return bitmap;
    }

    private static class ViewHolder {
        TextView textViewName;
        TextView textViewPhone;
        RoundedImageView contactImage;
        ProgressBar bar;
        ImageButton addButton, mtsContact, askButton;
        ImageButton requestSent;
        TextView exception;
    }
}
