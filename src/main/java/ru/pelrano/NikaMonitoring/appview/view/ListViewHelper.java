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
        int listWidth = hsvList.getWidth() - hsvList.getPaddingLeft() - hsvList.getPaddingRight();
        int widthSpec = listWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(listWidth, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            View listItem = myListAdapter.getView(size, null, hsvList);
            // Measures each row against the list's content width once it is known, so rows that
            // wrap get their real height.
            listItem.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        //setting listview height
        ViewGroup.LayoutParams params = hsvList.getLayoutParams();
        // There are count minus 1 dividers between rows; with no rows no divider is added.
        params.height = totalHeight + (hsvList.getDividerHeight() * Math.max(0, myListAdapter.getCount() - 1));
        hsvList.setLayoutParams(params);
    }

}
