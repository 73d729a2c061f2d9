/*
 * Shows one contact per row in the view_subscriber layout, taking the name, a phone number or
 * e-mail address, and a thumbnail from the cursor. selectedType, fixed in the constructor, decides
 * which columns bindView reads. The row view's tag is set to the value shown, so code that holds
 * the view can read it without the cursor.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.NikaApplication;
import ru.pelrano.NikaMonitoring.R;

public class SubscriptionContactListAdapter extends CursorAdapter {

    /**
     * Never changes after construction, so the cursor handed in must hold the columns that match
     * this type.
     */
    private int selectedType = 0;
    private LayoutInflater mLayoutInflater;

    public SubscriptionContactListAdapter(Context context, Cursor c, int type) {
        // The false argument turns off automatic requery of the cursor.
        super(context, c, false);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        selectedType = type;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // attachToRoot is false because the list adds the row to its parent itself; rows made here
        // are reused later through bindView.
        return mLayoutInflater.inflate(R.layout.view_subscriber, viewGroup, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tvName = (TextView) view.findViewById(R.id.name);
        TextView tvValue = (TextView) view.findViewById(R.id.value);
        Bitmap photo;
        ImageView imageView = (ImageView) view.findViewById(R.id.contact_image);
        String photoThumbnailUri = null;
        // 0: phone number contacts, 1: e-mail contacts
        switch (selectedType) {
            case 0:
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                photoThumbnailUri = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI));
                tvName.setText(name);
                tvValue.setText(number);
                // The tag carries the raw number, so whoever handles the row can read the
                // selection without moving the cursor.
                view.setTag(number);
                break;

            case 1:
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                photoThumbnailUri = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI));
                tvName.setText(name);
                tvValue.setText(email);
                view.setTag(email);
                break;
        }

        // Any type other than 0 or 1 leaves the URI null, skips the text setup and falls through
        // to the placeholder image.
        if (photoThumbnailUri != null) {
            photo = UiUtil.loadBitmap(Uri.parse(photoThumbnailUri), mContext.getContentResolver());
            imageView.setImageBitmap(photo);
        } else {
            imageView.setImageDrawable(NikaApplication.getInstance().getResources().getDrawable(R.drawable.ic_no_contact));
        }
    }
}
