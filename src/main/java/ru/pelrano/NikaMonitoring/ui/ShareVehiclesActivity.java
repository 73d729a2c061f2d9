/*
 * Hosts ShareVehiclesListFragment for the friend id passed in the Intent under FRIEND_ID.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.os.Bundle;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.ui.fragments.ShareVehiclesListFragment;

public class ShareVehiclesActivity extends BaseActivity {

    public static final String FRIEND_ID = "friend_id";

    private Integer mFriendId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_vehicles_activity);
        actionBarWithBackButton(true);

        // Falls back to -1 when the extra is absent, and that value is passed on to the fragment
        // unchanged.
        mFriendId = getIntent().getIntExtra(FRIEND_ID, -1);
        setTitle(getString(R.string.share_vehicles));

        // Replaces the contents of frameLayout on every onCreate, so a recreated activity shows
        // one fresh fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout,
                        ShareVehiclesListFragment.newInstance(mFriendId))
                .commit();
    }
}
