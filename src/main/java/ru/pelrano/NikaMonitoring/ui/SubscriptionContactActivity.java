/*
 * Lets the user type one phone number or email for a subscription and returns it as a result. The
 * "subscriptionType" extra chooses the mode: 0 shows only the phone field and 1 shows only the
 * email field. The add button checks the visible input and returns it under the CONTACT and
 * CONTACT_TYPE keys defined by SubscriptionContactListActivity.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.util.Utils;

public class SubscriptionContactActivity extends BaseActivity implements View.OnClickListener {

    private EditText addPhoneET, addEmailET;
    private int selectedType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_subscription);
        actionBarWithBackButton(true);
        addEmailET = (EditText) findViewById(R.id.et_add_email);
        addPhoneET = (EditText) findViewById(R.id.et_add_phone);
        findViewById(R.id.add).setOnClickListener(this);
        selectedType = getIntent().getIntExtra("subscriptionType", 0);
        if (selectedType == 0) {
            getSupportActionBar().setTitle(getString(R.string.add_phone));
            addPhoneET.setVisibility(View.VISIBLE);
            addEmailET.setVisibility(View.GONE);
        } else if (selectedType == 1) {
            getSupportActionBar().setTitle(getString(R.string.add_email));
            addPhoneET.setVisibility(View.GONE);
            addEmailET.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                addSubscriptionContact();
                break;
            default:
                break;
        }
    }

    private void addSubscriptionContact() {
        // The hidden field is never edited, so this is in practice a check of the visible one.
        // With nothing entered, the activity closes without calling setResult.
        if (addPhoneET.getText().toString().isEmpty() && addEmailET.getText().toString().isEmpty()) {
            finish();
        } else {
            String contact;
            // Type 0 (PHONES) takes the phone branch, and every other type value takes the email
            // branch.
            if (selectedType == SubscriptionContactListActivity.PHONES) {
                contact = addPhoneET.getText().toString();
                String phone = Utils.getCleanedPhoneNumber(contact);
                // The length check uses the cleaned number. For example, 9 cleaned characters are
                // rejected, 10 characters such as 9123456789 become 89123456789, and 11 or more
                // are returned exactly as typed, not cleaned.
                if (phone.length() < 10) {
                    Toast.makeText(this, getString(R.string.message_tracker_invalid_phone_number), Toast.LENGTH_SHORT).show();
                    return;
                } else if (phone.length() < 11) {
                    contact = "8" + phone;
                }
            } else {
                // The email is returned as typed. Utils.isEmailValid is the only check.
                contact = addEmailET.getText().toString();
                if (!Utils.isEmailValid(contact)) {
                    Toast.makeText(this, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            Intent intent = new Intent();
            intent.putExtra(SubscriptionContactListActivity.CONTACT, contact);
            intent.putExtra(SubscriptionContactListActivity.CONTACT_TYPE, selectedType);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
