/*
 * Wraps every subclass layout in a shared frame that also holds a progress bar. It does this by
 * making each setContentView variant inflate view_progress_bar first and add the caller's content
 * into activity_frame. It also offers an action bar with an optional back button, a progress
 * dialog that is hidden on pause, and an error dialog fragment that is replaced on each call.
 * showLoadingBar and hideLoadingBar need setContentView to have run first, since init is what
 * finds mProgressBar.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.ui.fragments.dialogs.ErrorDialog;

public class BaseActivity extends AppCompatActivity {
    private ProgressDialog mProgressDialog;
    private ProgressBar mProgressBar;
    private ActionBar mActionBar = null;

    @Override
    public void setContentView(View view) {
        final ViewGroup callerRoot = init();
        callerRoot.addView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, init(), true);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        init().addView(view, params);

    }

    /**
     * Each call replaces the whole content with the wrapper layout, so a second setContentView
     * drops the earlier content; the bar starts hidden.
     */
    private ViewGroup init() {
        super.setContentView(R.layout.view_progress_bar);
        mProgressBar = (ProgressBar) findViewById(R.id.activity_bar);
        mProgressBar.setVisibility(View.GONE);
        return (ViewGroup) findViewById(R.id.activity_frame);
    }

    protected void showLoadingBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setIndeterminate(true);
    }

    protected void hideLoadingBar() {
        mProgressBar.setVisibility(View.GONE);
        mProgressBar.setIndeterminate(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgressDialog();
    }

    /**
     * Caches the action bar here; both setTitle overloads do nothing until this has been called.
     */
    public ActionBar actionBarWithBackButton(boolean isActiveBackButton) {
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setIcon(R.drawable.icon);
            mActionBar.setDisplayHomeAsUpEnabled(isActiveBackButton);
            mActionBar.setHomeButtonEnabled(isActiveBackButton);
        }
        return mActionBar;
    }

    public void setTitle(String msg) {
        if (mActionBar != null)
            mActionBar.setTitle(msg);
    }

    @Override
    public void setTitle(int p) {
        if (mActionBar != null)
            mActionBar.setTitle(p);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOkMenu;
        switch (item.getItemId()) {
            // The Up button simply finishes this activity.
            case android.R.id.home:
                finish();
                isOkMenu = true;
                break;
            default:
                isOkMenu = super.onOptionsItemSelected(item);
                break;
        }
        return isOkMenu;
    }

    /**
     * Ignored while finishing. A null message falls back to R.string.waiting. A dialog that is
     * already showing only gets its message updated; otherwise a new one is created that a touch
     * outside cannot cancel.
     */
    public void showProgressDialog(String message) {
        if (isFinishing()) {
            return;
        }

        if (message == null) {
            message = getString(R.string.waiting);
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(message);
        } else {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        }
    }

    public void showProgressDialog() {
        showProgressDialog(null);
    }

    public void hideProgressDialog() {
        // While finishing it returns early, leaving mProgressDialog unchanged.
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = null;
    }

    public void showErrorDialog(String title, String message){
        // Removes any earlier dialog with the same tag before showing the new one, so at most one
        // error dialog is present.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("error_dialog_fragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.commit();

        ErrorDialog errorDialog = ErrorDialog.newInstance(title, message);
        errorDialog.show(getSupportFragmentManager(), "error_dialog_fragment");
    }
}
