/*
 * Shows service information for a new tracker, with two buttons that switch the text between a
 * personal-tracker message and a car-tracker message. Each click renders the chosen message as
 * HTML and restyles the pair: the chosen button gets the MTSColor background with white text, and
 * the other becomes transparent with black text. setCallbackFragment must run before onResume,
 * which sets the title through the callback.
 */
package ru.pelrano.NikaMonitoring.appview.ui.fragments.mtsnewtracker;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_MtsNewTrackerListener;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.MtsNewVehicleFragment;

@Deprecated
public class ServiceInfoFragment
  extends Fragment
  implements View.OnClickListener
{
  private I_MtsNewTrackerListener mCallback;
  private TextView info;
  private Button personal;
  private Button car;

  public void setCallbackFragment(Fragment instance)
  {
    // Only an MtsNewVehicleFragment is accepted; any other fragment throws ClassCastException.
    mCallback = (MtsNewVehicleFragment) instance;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.mts_f_service_info, container, false);
    info = view.findViewById(R.id.info);
    // Makes links inside the HTML messages respond to taps.
    info.setMovementMethod(LinkMovementMethod.getInstance());
    personal = view.findViewById(R.id.personal_tracker_btn);
    personal.setOnClickListener(this);
    car = view.findViewById(R.id.car_tracker_btn);
    car.setOnClickListener(this);
    return view;
  }

  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
  }

  public void onResume()
  {
    super.onResume();
    mCallback.setActionBarTitle(getString(R.string.tracker_adding));
  }

  public void onClick(View v)
  {
    int id = v.getId();
    switch (id) {
      case R.id.personal_tracker_btn:
        // The two cases always restyle both buttons, so only the latest choice looks selected.
        info.setText(Html.fromHtml(getString(R.string.message_personal_tracker)));
        styleChecked(personal);
        styleUnchecked(car);
        break;
      case R.id.car_tracker_btn:
        info.setText(Html.fromHtml(getString(R.string.message_car_tracker)));
        styleChecked(car);
        styleUnchecked(personal);
    }
  }

  private void styleChecked(View v)
  {
    // The argument must be a Button, because the cast on the next line requires it.
    v.setBackgroundColor(getResources().getColor(R.color.MTSColor));
    ((Button) v).setTextColor(getResources().getColor(android.R.color.white));
  }

  private void styleUnchecked(View v)
  {
    v.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    ((Button) v).setTextColor(getResources().getColor(android.R.color.black));
  }
}
