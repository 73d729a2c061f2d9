/*
 * Final step of the new-tracker flow. It shows what the earlier steps stored in the callback and
 * starts the setup as soon as the view exists. Public methods switch between a running layout
 * (stop button and progress bar shown, perform hidden, error and advice blanked) and a stopped
 * layout, and put an error text on screen. The buttons finish the activity, start setup again, or
 * stop it. The callback must be set before onViewCreated, which reads it and starts setup.
 */
package ru.pelrano.NikaMonitoring.appview.ui.fragments.mtsnewtracker;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_MtsNewTrackerListener;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.MtsNewVehicleFragment;

@Deprecated
public class StatusFragment
  extends Fragment
  implements View.OnClickListener
{
  private I_MtsNewTrackerListener mCallback;
  private Button close;
  private Button stop;
  private Button perform;
  private TextView phone;
  private TextView imei;
  private TextView password;
  private TextView mException;
  private TextView mAdvice;
  private TextView trackerType;
  private View bar;

  public void setCallbackFragment(Fragment instance)
  {
    // Only an MtsNewVehicleFragment is accepted; any other fragment throws ClassCastException.
    mCallback = (MtsNewVehicleFragment) instance;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.mts_f_new_tracker_status, container, false);
    trackerType = view.findViewById(R.id.type);
    phone = view.findViewById(R.id.phone);
    imei = view.findViewById(R.id.imei);
    password = view.findViewById(R.id.password);
    close = view.findViewById(R.id.close);
    perform = view.findViewById(R.id.perform);
    stop = view.findViewById(R.id.stop);
    mException = view.findViewById(R.id.exception);
    mAdvice = view.findViewById(R.id.advice);
    bar = view.findViewById(R.id.bar_layout);
    close.setOnClickListener(this);
    perform.setOnClickListener(this);
    stop.setOnClickListener(this);
    return view;
  }

  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    setRetainInstance(true);

    // Each summary row is hidden when its value is null, so steps that stored nothing leave no
    // empty row.
    if (mCallback.getTrackerType() != null) {
      trackerType.setText(getString(R.string.tracker_type) + ": " + mCallback.getTrackerType().getName());
    } else {
      trackerType.setVisibility(View.GONE);
    }
    if (mCallback.getImei() != null) {
      imei.setText("IMEI: " + mCallback.getImei());
    } else {
      imei.setVisibility(View.GONE);
    }
    if (mCallback.getPassword() != null) {
      String pass;
      // An empty password is what the password step stores for the default option, so it is shown
      // as the default-password label instead of a blank.
      if (mCallback.getPassword().length() == 0) {
        pass = getString(R.string.default_password);
      } else {
        pass = mCallback.getPassword();
      }
      password.setText(getString(R.string.password) + ": " + pass);
    } else {
      password.setVisibility(View.GONE);
    }
    if (mCallback.getPhone() != null) {
      phone.setText(getString(R.string.phone_number) + ": " + mCallback.getPhone());
    } else {
      phone.setVisibility(View.GONE);
    }
    // Setup starts here, once per view creation, before any button is pressed.
    mCallback.runSetup();
    prepareViewsWhenRunning();
    UiUtil.hideKeyboard(getActivity());
    mCallback.setActionBarTitle(getString(R.string.adding_tracker));
  }

  public void prepareViewsWhenRunning()
  {
    perform.setVisibility(View.GONE);
    stop.setVisibility(View.VISIBLE);
    bar.setVisibility(View.VISIBLE);
    // INVISIBLE rather than GONE keeps the space for these texts, so the layout does not shift
    // when an error appears.
    mException.setVisibility(View.INVISIBLE);
    mAdvice.setVisibility(View.INVISIBLE);
  }

  /**
   * The error and advice texts are left as they are, so a message shown through showException
   * stays visible after stopping.
   */
  public void prepareViewsWhenStoped()
  {
    perform.setVisibility(View.VISIBLE);
    stop.setVisibility(View.GONE);
    bar.setVisibility(View.GONE);
  }

  public void showException(String message)
  {
    mException.setVisibility(View.VISIBLE);
    mException.setText(message);
  }

  public void onDetach()
  {
    super.onDetach();
    mCallback = null;
  }

  public void onClick(View v)
  {
    int id = v.getId();
    switch (id) {
      case R.id.close:
        getActivity().finish();
        break;
      case R.id.perform:
        // This only starts the setup; the views stay in the stopped layout until
        // prepareViewsWhenRunning is called.
        mCallback.runSetup();
        break;
      case R.id.stop:
        mCallback.stopSetup();
        prepareViewsWhenStoped();
    }
  }
}
