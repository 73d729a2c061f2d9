/*
 * Binds rows of a contacts cursor for choosing the subscribers of a Rule. selectedType picks
 * whether each row reads the phone number column or the email address column, along with the
 * display name and the thumbnail URI. A row shows the add button unless its value already appears
 * in the first subscription of selectRule, in which case the added marker is shown instead.
 * Tapping add hands the phone, normalized by UiUtil.convertPhoneText, or the email to the owning
 * fragment. The cursor must include the columns read for the chosen type.
 */
package ru.pelrano.NikaMonitoring.appview.adapters;

import android.content.Context;
import android.database.Cursor;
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
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.AskSendPhoneEmailFragment;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.models.Rule;

public class SubscriptionContactListAdapter extends CursorAdapter {

    private AskSendPhoneEmailFragment askSendPhoneEmailFragment;
    private LayoutInflater mLayoutInflater;
    private Rule selectRule;
    /**
     * Expected to be AskSendPhoneEmailFragment.PHONES or EMAILS. Any other value sets no text and
     * no click listener, leaves the text views as they were, and shows the placeholder image.
     */
    private int selectedType = 0;


    public SubscriptionContactListAdapter(Context context, Cursor c, int selectedType, Rule selectRule, AskSendPhoneEmailFragment fragment) {
        // The false argument turns off automatic requery, so refreshed contact data has to arrive
        // through a new cursor.
        super(context, c, false);
        askSendPhoneEmailFragment = fragment;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // mContext is the field inherited from CursorAdapter. It is used below to reach the
        // content resolver for thumbnails.
        this.mContext = context;
        this.selectRule = selectRule;
        this.selectedType = selectedType;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = mLayoutInflater.inflate(R.layout.view_subscriber, parent, false);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String name = "";
        String value = "";
        String imageUri = null;

        TextView nameText = (TextView) view.findViewById(R.id.name);
        TextView valueText = (TextView) view.findViewById(R.id.value);
        ImageView image = (ImageView) view.findViewById(R.id.contact_image);
        // The regular face is applied only when the font manager's bold face is non-null.
        if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
            nameText.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            valueText.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
        }

        final ImageView btn_add_phone = (ImageView) view.findViewById(R.id.btn_add_phone_email);
        final ImageView btn_added = (ImageView) view.findViewById(R.id.btn_added);

        btn_add_phone.setVisibility(View.VISIBLE);
        btn_added.setVisibility(View.INVISIBLE);
        switch (selectedType) {
            case AskSendPhoneEmailFragment.PHONES:
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                value = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                imageUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));

                nameText.setText(name);
                valueText.setText(value);
                // The tag holds the raw number as read from the cursor, while the matching and the
                // add call use the normalized form.
                view.setTag(value);
                // Computed once per bind and captured by the click listener below. The
                // subscription phones are compared against this form, not against the raw column.
                final String numberNormalized = UiUtil.convertPhoneText(value, context);
                // Only index 0 of the subscriptions is consulted. An empty list is skipped.
                if(selectRule != null && selectRule.getSubscriptions() != null && !selectRule.getSubscriptions().isEmpty() && selectRule.getSubscriptions().get(0).getPhones() != null) {
                    // The button state is reset in every pass and stops on the first match. It is
                    // also reset above, so a recycled view does not keep its previous row's state.
                    for (int i = 0; i < selectRule.getSubscriptions().get(0).getPhones().size(); i++) {
                        if(selectRule.getSubscriptions().get(0).getPhones().get(i).equals(numberNormalized)) {
                            btn_add_phone.setVisibility(View.GONE);
                            btn_added.setVisibility(View.VISIBLE);
                            break;
                        }else {
                            btn_add_phone.setVisibility(View.VISIBLE);
                            btn_added.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                // A new listener is set on every bind, so a recycled view adds this row's number
                // and not the one it showed before.
                btn_add_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        askSendPhoneEmailFragment.addPhoneToRule(numberNormalized);
                    }
                });
                break;
            case AskSendPhoneEmailFragment.EMAILS:
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                value = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                imageUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));

                nameText.setText(name);
                valueText.setText(value);
                view.setTag(value);
                // Same lookup as for phones, on the emails of the first subscription.
                if(selectRule != null && selectRule.getSubscriptions() != null && !selectRule.getSubscriptions().isEmpty() && selectRule.getSubscriptions().get(0).getEmails() != null) {
                    for (int i = 0; i < selectRule.getSubscriptions().get(0).getEmails().size(); i++) {
                        // Both sides are trimmed, so leading or trailing spaces don't prevent a
                        // match; case still matters.
                        if(selectRule.getSubscriptions().get(0).getEmails().get(i).trim().equals(value.trim())) {
                            btn_add_phone.setVisibility(View.GONE);
                            btn_added.setVisibility(View.VISIBLE);
                            break;
                        }else {
                            btn_add_phone.setVisibility(View.VISIBLE);
                            btn_added.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                // A final copy, so the anonymous listener can capture it.
                final String email = value;
                btn_add_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        askSendPhoneEmailFragment.addEmailToRule(email);
                    }
                });
                break;
            default:
                break;
        }


        // Rows with a thumbnail URI get a bitmap loaded through the content resolver. All others,
        // including the default type, show the no-contact drawable.
        if (imageUri != null) {
            image.setImageBitmap(UiUtil.loadBitmap(Uri.parse(imageUri), mContext.getContentResolver()));
        } else {
            image.setImageDrawable(NikaApplication.getInstance().getResources().getDrawable(R.drawable.ic_no_contact));
        }
    }
}
