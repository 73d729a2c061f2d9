/*
 * Screen that shows the tracker interval list layout and turns on the action bar back button; the
 * layout supplies all content.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.os.Bundle;

import ru.pelrano.NikaMonitoring.R;

public class TrackerIntervalListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracker_interval_list_activity);
        actionBarWithBackButton(true);
    }

}
