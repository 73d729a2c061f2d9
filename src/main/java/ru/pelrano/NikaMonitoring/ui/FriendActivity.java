/*
 * Shows one friend's name and login, read from the content resolver by the FRIEND_ID extra, and
 * offers a row that opens ShareVehiclesActivity for that friend. The screen closes at once if no
 * friend has that id, and the options menu is built only after a friend was found.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.Friend;
import ru.pelrano.NikaMonitoring.util.Utils;

@Deprecated
public class FriendActivity extends BaseActivity {

    public static final String FRIEND_ID = "friend_id";
    private Friend mFriend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.friend_activity);
        actionBarWithBackButton(true);

        // -1 when the extra is missing; Friend.get then yields null and the activity finishes
        // before any view is filled.
        int id = getIntent().getIntExtra(FRIEND_ID, -1);
        mFriend = Friend.get(getContentResolver(), id);
        if (mFriend == null) {
            Log.e(Utils.getMethodName(), "Friend with id " + id + " does not exist");
            finish();
            return;
        } else {
            updateViewsWithFriend(mFriend);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        MenuInflater inflater = getMenuInflater();
        // mFriend is null only when onCreate finished early; returning false then shows no menu at
        // all.
        if (mFriend != null) {
            inflater.inflate(R.menu.friend_menu, menu);
            // Delete stays visible only for friends whose type is 0.
            if (mFriend.type != 0) {
                MenuItem menuItem = menu.findItem(R.id.actionDelete);
                menuItem.setVisible(false);
            }
            result = true;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.actionDelete:
                onDeleteClick();
                break;
        }
        // Every item is reported as handled, including ids not matched above, so the superclass
        // never sees them.
        return true;
    }
    private void onDeleteClick() {
    }


    private void updateViewsWithFriend(Friend friend) {
        getSupportActionBar().setTitle(friend.getName(getString(R.string.noname)));

        setValue(R.id.friend_name, getString(R.string.name), friend.name);
        setValue(R.id.friend_login, getString(R.string.login), friend.login);

        final ViewGroup shareVehiclesAction = (ViewGroup) findViewById(R.id.share_vehicles);

		TextView actionName = (TextView) shareVehiclesAction.findViewById(R.id.action_name);
		actionName.setText(getString(R.string.share_vehicles));

		shareVehiclesAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(FriendActivity.this, ShareVehiclesActivity.class);
                // The target activity receives the friend id under the same FRIEND_ID key this
                // activity reads.
                intent.putExtra(FRIEND_ID, mFriend.id);
                startActivity(intent);
            }
        });
    }

    private ViewGroup setValue(int viewGroupId, String title, String value) {
        ViewGroup viewGroup = (ViewGroup) findViewById(viewGroupId);
        // A row whose value is null or empty is hidden entirely rather than shown with a blank
        // value.
        if (value == null || value.isEmpty()) {
            viewGroup.setVisibility(View.GONE);
        } else {
            viewGroup.setVisibility(View.VISIBLE);
            TextView titleView = (TextView) viewGroup.findViewById(R.id.title);
            titleView.setText(title);
            TextView valueView = (TextView) viewGroup.findViewById(R.id.value);
            valueView.setText(value);
        }
        return viewGroup;
    }
}
