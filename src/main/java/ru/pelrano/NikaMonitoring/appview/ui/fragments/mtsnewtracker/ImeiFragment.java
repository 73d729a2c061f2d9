/*
 * Collects the tracker's device identifier in one step of the new-tracker flow and saves it on the
 * server as a vehicle attribute. setCallbackFragment must run before the view is created, because
 * onCreateView and onResume use the callback to read the tracker type and set the title. A click
 * on OK checks the entry and then restarts a loader on the activity's LoaderManager.
 * onCreateLoader builds a DeviceId attribute from the current text, and onLoadFinished either
 * hands the saved value back to the callback or shows the server's error.
 */
package ru.pelrano.NikaMonitoring.appview.ui.fragments.mtsnewtracker;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_MtsNewTrackerListener;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.MtsNewVehicleFragment;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.loader.EditAttributeLoader;
import ru.pelrano.NikaMonitoring.model.models.Attribute;

@Deprecated
public class ImeiFragment
  extends Fragment
  implements View.OnClickListener, LoaderManager.LoaderCallbacks
{
  /**
   * Required length, only when the tracker type uses an IMEI as its device id; other types accept
   * any non-empty text.
   */
  private static final int IMEI_LENGTH = 15;
  private I_MtsNewTrackerListener mCallback;
  private Button mOkBtn;
  private EditText mImei;
  private TextView mException;
  private TextView tip;

  public void setCallbackFragment(Fragment instance)
  {
    // The cast accepts only an MtsNewVehicleFragment; passing any other fragment throws
    // ClassCastException. The instance is kept as the listener that drives the flow.
    mCallback = (MtsNewVehicleFragment) instance;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.mts_f_new_tracker_imei, container, false);
    mOkBtn = view.findViewById(R.id.ok);
    mOkBtn.setOnClickListener(this);
    mImei = view.findViewById(R.id.imei);
    mException = view.findViewById(R.id.new_vehicle_exception);
    tip = view.findViewById(R.id.tip);

    // The hint under the field depends on whether this tracker type identifies itself by IMEI or
    // by some other device id.
    if (mCallback.getTrackerType().deviceIdIsImei()) {
      tip.setText(R.string.imei_tip_message);
    } else {
      tip.setText(R.string.device_id_tip_message);
    }
    return view;
  }

  public void onResume()
  {
    super.onResume();
    mCallback.setActionBarTitle("IMEI");
  }

  public void onDetach()
  {
    super.onDetach();
    mCallback = null;
  }

  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Keeps this instance across configuration changes, so fields such as mCallback survive a
    // rotation.
    setRetainInstance(true);
  }

  public void onClick(View v)
  {
    int id = v.getId();
    if (id == R.id.ok) {
      // An empty field or a detached fragment makes the click do nothing, with no message shown.
      // For an IMEI type, 14 characters shows the length error, and 15 sends the value.
      if ((mCallback != null) && (mImei.getText().length() > 0)) {
        if ((mCallback.getTrackerType().deviceIdIsImei()) && (mImei.getText().length() != IMEI_LENGTH)) {
          mException.setVisibility(View.VISIBLE);
          mException.setText(getString(R.string.imei_has_wrong_length));
        } else {
          // restartLoader drops any earlier loader with this id and calls onCreateLoader again, so
          // the text is read at click time on every click.
          getActivity().getLoaderManager().restartLoader(UiUtil.LOADER_ID_CHANGED_ATTRIBUTE, null, this);
          mException.setVisibility(View.GONE);
        }
      }
    }
  }

  public Loader onCreateLoader(int loaderId, Bundle args)
  {
    Loader loader = null;
    switch (loaderId) {
      case UiUtil.LOADER_ID_CHANGED_ATTRIBUTE:
        Attribute attribute = new Attribute();
        attribute.setVehicleId(mCallback.getVehicleId());
        attribute.setName(Attribute.AttributeType.DeviceId.name());
        attribute.setValue(mImei.getText().toString());
        loader = new EditAttributeLoader(getActivity(), attribute);
        break;
    }
    return loader;
  }

  public void onLoadFinished(Loader loader, Object data)
  {
    // Results can arrive after onDetach has cleared mCallback; such results are dropped.
    if ((loader.getId() == UiUtil.LOADER_ID_CHANGED_ATTRIBUTE) && (mCallback != null)) {
      handleChangedAttributeData(data);
    }
  }

  public void onLoaderReset(Loader loader)
  {
  }

  private void handleChangedAttributeData(Object response)
  {
    AsyncResult<Attribute> result = (AsyncResult) response;
    // If neither data nor an API error is set, nothing changes on screen.
    if (result.getData() != null) {
      Attribute attribute = (Attribute) ((AsyncResult) response).getData();
      mCallback.setImei(attribute.getValue());
    } else if (result.getApiException() != null) {
      mException.setVisibility(View.VISIBLE);
      mException.setText(getString(result.getApiException().getMessageResourceId()));
    }
  }
}
