/*
 * Base fragment giving subclasses two ways to show that work is in progress. One is a spinner
 * ProgressDialog with a waiting message. The other is a ProgressBar inserted into a given layout
 * and toggled with startWaitMode and stopWaitMode. Both need an attached activity, and the
 * matching prepare method must run before the dialog or bar is used.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ru.pelrano.NikaMonitoring.R;

public class BaseCustomFragment extends Fragment {

    protected ProgressDialog mProgressDialog;

    protected void prepareProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getActivity().getResources().getString(R.string.processing_waiting));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }



    /**
     * Builds the dialog on the UI thread. If this is called from another thread, mProgressDialog
     * is set only after the posted task runs, not when this method returns.
     */
    protected void prepareProgressDialog(final Context context) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setMessage(getActivity().getResources().getString(R.string.processing_waiting));
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
        });
    }



    /********
     *  для отображения прогресса при загрузке или совершении какого-то действия
     * приминять с методами startWaitMode  и  stopWaitMode
     *******/

    ProgressBar waitProgressBar = null;
    private View parentView;

    /**
     * Adds a hidden, centred spinner to the given view, which must be a RelativeLayout. Call it
     * before startWaitMode or stopWaitMode. Each call adds another spinner and keeps only the
     * newest in waitProgressBar.
     */
    public void prepareWaitModeRelativeLayout(View view) {
        parentView = view;
        waitProgressBar = (ProgressBar) getActivity().getLayoutInflater().inflate(R.layout.service_wait_progress_bar, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout) parentView).addView(waitProgressBar, params);
        waitProgressBar.setVisibility(View.GONE);
    }

    /**
     * Same as the RelativeLayout variant, but the view must be a LinearLayout.
     */
    public void prepareWaitModeLinearLayout(View view) {
        parentView = view;
        waitProgressBar = (ProgressBar) getActivity().getLayoutInflater().inflate(R.layout.service_wait_progress_bar, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((LinearLayout) parentView).addView(waitProgressBar, params);
        waitProgressBar.setVisibility(View.GONE);
    }


    /**
     * waitProgressBar is null until a prepareWaitMode method has run.
     */
    public void startWaitMode() {
        waitProgressBar.setVisibility(View.VISIBLE);
    }

    public void stopWaitMode() {
        waitProgressBar.setVisibility(View.GONE);
    }
}
