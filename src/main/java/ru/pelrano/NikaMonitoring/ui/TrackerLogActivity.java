/*
 * Screen that shows the tracker log list layout and turns on the action bar back button; the
 * layout supplies all content.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.os.Bundle;

import ru.pelrano.NikaMonitoring.R;

public class TrackerLogActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracker_log_list);
        actionBarWithBackButton(true);
    }

}
