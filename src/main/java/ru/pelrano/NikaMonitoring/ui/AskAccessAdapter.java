/*
 * Binds each DeviceContact from a caller-owned list to a contact row showing name, phone,
 * thumbnail and a set of state buttons. The list and the owner-vehicle phone set are read
 * directly, not copied, so the caller refreshes rows by changing them and calling
 * notifyDataSetChanged. Every row is first reset to a default state, then fillData chooses from
 * FriendsManager state. It can show a progress bar during an ask, an error text, a done or error
 * icon for known result codes, or the mtsContact button for owner phones. Button clicks go to the
 * activity, which must implement View.OnClickListener.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.app.Activity;
import android.content.ContentResolver;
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

import ru.pelrano.NikaMonitoring.FriendsManager;
import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.DeviceContact;

public class AskAccessAdapter extends BaseAdapter {

    private View.OnClickListener mButtonListener;
    private List<DeviceContact> mData;
    private LayoutInflater mInflater;
    private ContentResolver mContentResolver;

    private Set<String> mOwnerVehiclePhones;

    /**
     * The activity is cast at once, so a host without View.OnClickListener fails here with a
     * clearer message rather than at the first click.
     */
    public AskAccessAdapter(Activity activity, List<DeviceContact> data, Set<String> ownerVehiclePhones) {
        try {
            mButtonListener = (View.OnClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement View.OnClickListener");
        }
        mContentResolver = activity.getContentResolver();
        mInflater = activity.getLayoutInflater();
        // Keeps references only; the caller's later changes show on the next getCount and getView.
        mData = data;
        mOwnerVehiclePhones = ownerVehiclePhones;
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
        // Uses the position as the id, so ids change whenever the list is filtered again.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows carry their ViewHolder in the view tag; a new row is inflated and gets a
        // fresh holder.
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            view = mInflater.inflate(R.layout.view_contact, parent, false);
            holder = new ViewHolder();
            holder.textViewName = (TextView) view.findViewById(R.id.textViewName);
            holder.textViewPhone = (TextView) view.findViewById(R.id.textViewPhone);
            holder.contactImage = (RoundedImageView) view.findViewById(R.id.contact_image);
            holder.bar = (ProgressBar) view.findViewById(R.id.progress_bar);
            holder.askButton = (ImageButton) view.findViewById(R.id.ask_access_btn);
            holder.addButton = (ImageButton) view.findViewById(R.id.add_access_btn);
            holder.mtsContact = (ImageButton) view.findViewById(R.id.mts_contact_btn);
            holder.requestSent = (ImageButton) view.findViewById(R.id.request_sent_btn);
            holder.exception = (TextView) view.findViewById(R.id.exception_tv);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The add button is hidden on every row.
        holder.addButton.setVisibility(View.GONE);

        // The phone in the tag tells the activity's onClick which contact was tapped.
        holder.askButton.setTag(mData.get(position).phone);
        holder.askButton.setOnClickListener(mButtonListener);
        holder.mtsContact.setOnClickListener(mButtonListener);
        holder.requestSent.setOnClickListener(mButtonListener);

        // The reset must come before fillData because recycled rows keep the visibility set for
        // the contact they showed before.
        prepareDefaultViewState(holder);
        fillData(holder, position);

        return view;
    }

    /**
     * Decodes on the calling thread and returns null when the uri is null, the stream cannot be
     * opened or decoding fails; an opened stream is always closed.
     */
    private Bitmap loadBitmap(Uri uri) {
        Bitmap bm = null;
        if (uri == null) {
            return null;
        }
        try {
            InputStream inputStream = mContentResolver.openInputStream(uri);

            if (inputStream != null) {

                try {
                    bm = BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {

                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // Ignore
                    }

                }

            }
        } catch (FileNotFoundException e) {

        }
        return bm;
    }

    private void fillData(ViewHolder holder, int position) {
        // Заполняем
        holder.textViewName.setText(mData.get(position).name);
        holder.textViewPhone.setText(mData.get(position).phone);

        if (mData.get(position).photoThumbnailUri != null) {
            Bitmap bm = loadBitmap(Uri.parse(mData.get(position).photoThumbnailUri));
            // A null bitmap from loadBitmap is passed on as is.
            holder.contactImage.setImageBitmap(bm);
        } else {
            holder.contactImage.setImageDrawable(NikaApplication.getInstance().getResources().getDrawable(R.drawable.ic_no_contact));
        }

        // While an ask is in progress, the progress bar replaces the ask button and no result is
        // checked.
        if (FriendsManager.getInstance().isAskAccessProcessed(mData.get(position).phone)) {
            holder.bar.setVisibility(View.VISIBLE);
            holder.askButton.setVisibility(View.INVISIBLE);
        } else {
            AsyncResult<String> phoneResult = FriendsManager.getInstance().getAskingResultByPhone(mData.get(position).phone);
            // An API exception shows its message resource as text, and the buttons keep their
            // default state.
            if (phoneResult != null && phoneResult.getApiException() != null) {
                String message;
                message = NikaApplication.getInstance().getApplicationContext().getString(phoneResult.getApiException().getMessageResourceId());

                holder.exception.setText(message);
                holder.exception.setVisibility(View.VISIBLE);
            } else {
                String code = null;
                if (phoneResult != null) {
                    code = phoneResult.getData();
                }
                // Codes are compared ignoring case: "InvitationWasSentEarlier" shows the done icon
                // and "InvalidMsisdn" the error icon, while null or any other code leaves
                // requestSent hidden.
                if (code != null && (code.equalsIgnoreCase("InvitationSent") || code.equalsIgnoreCase("InvitationWasSentEarlier"))) {
                    holder.requestSent.setImageDrawable(NikaApplication.getInstance().getResources().getDrawable(R.drawable.done_));
                    holder.requestSent.setVisibility(View.VISIBLE);
                    holder.requestSent.setTag(mData.get(position).phone);
                    holder.askButton.setVisibility(View.INVISIBLE);

                } else if (code != null && (code.equalsIgnoreCase("UnableToInviteSelf") || code.equalsIgnoreCase("InvalidMsisdn")
                        || code.equalsIgnoreCase("UnsupportedNetworkProvider") || code.equalsIgnoreCase("OwnMsisdnIsNotSpecified"))) {
                    holder.requestSent.setImageDrawable(NikaApplication.getInstance().getResources().getDrawable(R.drawable.error_));
                    holder.requestSent.setVisibility(View.VISIBLE);
                    holder.requestSent.setTag(mData.get(position).phone);
                    holder.askButton.setVisibility(View.INVISIBLE);
                }

                // For a phone in the owner-vehicle set, mtsContact takes the ask button's place
                // and carries the phone for the activity's set check.
                if (mOwnerVehiclePhones.contains(mData.get(position).phone)) {
                    holder.askButton.setVisibility(View.INVISIBLE);
                    holder.mtsContact.setVisibility(View.VISIBLE);
                    holder.mtsContact.setTag(mData.get(position).phone);
                } else {
                    holder.askButton.setVisibility(holder.requestSent.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    holder.mtsContact.setVisibility(View.INVISIBLE);
                }

            }
        }

    }

    /**
     * Default state: the ask button is visible, the progress and state buttons are hidden, and the
     * error text is GONE so it takes no space.
     */
    private void prepareDefaultViewState(ViewHolder holder) {
        holder.textViewName.clearComposingText();
        holder.textViewPhone.clearComposingText();
        holder.bar.setVisibility(View.INVISIBLE);
        holder.askButton.setVisibility(View.VISIBLE);
        holder.mtsContact.setVisibility(View.INVISIBLE);
        holder.requestSent.setVisibility(View.INVISIBLE);
        holder.exception.setVisibility(View.GONE);
    }

    /**
     * Caches the row's child views so rebinding a recycled row skips findViewById.
     */
    private static class ViewHolder {
        TextView textViewName;
        TextView textViewPhone;
        RoundedImageView contactImage;
        ImageButton askButton;
        ImageButton addButton;
        ImageButton mtsContact;
        ProgressBar bar;
        ImageButton requestSent;
        TextView exception;
    }


}
