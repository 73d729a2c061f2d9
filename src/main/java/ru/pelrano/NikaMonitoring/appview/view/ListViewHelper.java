package ru.pelrano.NikaMonitoring.appview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewHelper {

    /**
     * Подстраивает height hsvList, чтобы была видна вся информация
     * @param hsvList ListView список
     */
    public static void getListViewSize(ListView hsvList) {
        // Sets the list's height to the sum of all its rows, so the whole list can sit inside a
        // scrolling parent without scrolling itself.
        ListAdapter myListAdapter = hsvList.getAdapter();
        if (myListAdapter == null) {
            //do nothing
            return;
        }
        //measure every item in loop for getting final size
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            View listItem = myListAdapter.getView(size, null, hsvList);
            // Measures each row with unspecified size, so rows whose height depends on their
            // parent's width may come out the wrong height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        //setting listview height
        ViewGroup.LayoutParams params = hsvList.getLayoutParams();
        // There are count minus 1 dividers between rows; with no rows this adds minus one divider
        // height.
        params.height = totalHeight + (hsvList.getDividerHeight() * (myListAdapter.getCount() - 1));
        hsvList.setLayoutParams(params);
    }

}
