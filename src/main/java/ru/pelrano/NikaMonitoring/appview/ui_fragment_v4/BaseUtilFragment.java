/*
 * Provides a fragment base that shows one progress dialog at a time and hides it.
 * showProgressDialog updates the message of a dialog already on screen, and hideProgressDialog
 * dismisses it and clears the reference.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.app.Fragment;
import android.app.ProgressDialog;

import ru.pelrano.NikaMonitoring.R;

public class BaseUtilFragment extends Fragment
{
	
	private ProgressDialog				mProgressDialog;

	public void showProgressDialog()
	{	
		
	}
	
	public void showProgressDialog(String title)
	{
		// No dialog is shown while the host activity is finishing.
		if (getActivity().isFinishing()) 
			return;

		// A null title falls back to the "waiting" string resource.
		String message = title != null ? title : getString(R.string.waiting);

		// A dialog already on screen gets the new message instead of a second dialog being opened.
		if (mProgressDialog != null && mProgressDialog.isShowing()) 
		{
			mProgressDialog.setMessage(message);
		}
		else
		{
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
		}
	}

	public void hideProgressDialog()
	{
		// Nothing to dismiss while the activity is finishing and no dialog exists.
		if (getActivity().isFinishing() && mProgressDialog == null)
			return;
		
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		
		// The field is cleared in every case, so the next show creates a fresh dialog.
		mProgressDialog = null;
	}	
}
