/*
 * Registers a tracker by phone number. The Add click starts AddTrackerLoader with the typed
 * number, and the server's JSON reply decides what is shown. On the success code with a vehicle
 * id, the number and id go to the callback, so later steps that call getVehicleId attach their
 * attributes to this vehicle. Every other code shows a message in the error view.
 * setCallbackFragment must run before onResume, which sets the title through the callback.
 */
package ru.pelrano.NikaMonitoring.appview.ui.fragments.mtsnewtracker;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_MtsNewTrackerListener;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.MtsNewVehicleFragment;
import ru.pelrano.NikaMonitoring.controller.loader.AddTrackerLoader;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.model.models.TrackerType;

@Deprecated
public class PhoneFragment
  extends Fragment
  implements View.OnClickListener, LoaderManager.LoaderCallbacks
{
  private I_MtsNewTrackerListener mCallback;
  private Button mAddBtn;
  private EditText mPhone;
  private TextView mException;

  public void setCallbackFragment(Fragment instance)
  {
    // The cast throws ClassCastException for any fragment that is not an MtsNewVehicleFragment.
    mCallback = (MtsNewVehicleFragment) instance;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.mts_f_new_tracker_phone, container, false);
    prepareViews(view);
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

  public Loader onCreateLoader(int loaderId, Bundle args)
  {
    Loader loader = null;
    switch (loaderId) {
      case UiUtil.LOADER_ID_ADD_TRACKER:
        // The number is read when the loader is created, which restartLoader in onClick forces on
        // every click.
        loader = new AddTrackerLoader(getActivity(), mPhone.getText().toString());
        break;
    }

    return loader;
  }

  public void onLoadFinished(Loader loader, Object data)
  {
    // Replies that arrive after onDetach cleared mCallback are ignored.
    if ((loader.getId() == UiUtil.LOADER_ID_ADD_TRACKER) && (mCallback != null)) {
      handleAddTracker(data);
    }
  }

  public void onLoaderReset(Loader loader)
  {
  }

  private void handleAddTracker(Object data)
  {
    AsyncResult<String> result = (AsyncResult) data;
    if (result.getData() != null) {
      showResponseData(result.getData());
    } else if (result.getApiException() != null) {
      showException(getString(result.getApiException().getMessageResourceId()));
    }
  }

  private void showResponseData(String data)
  {
    int vehicleId = -1;
    try {
      JSONObject jRoot = new JSONObject(data);
      // vehicleId arrives as a string and is parsed, so {"vehicleId":"42"} gives 42. A missing key
      // or unparsable JSON leaves -1.
      vehicleId = jRoot.has("vehicleId") ? Integer.parseInt(jRoot.getString("vehicleId")) : -1;
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // The reply's code field is mapped to a string resource id, which both picks the branch and
    // supplies the message shown.
    int responseId = TrackerType.getResponseId(data, "code");
    switch (responseId) {
      case R.string.message_tracker_device_id_already_exists:
        showException(getString(responseId));
        break;
      case R.string.message_tracker_insufficient_billing_services:
        // This case shows its own HTML message instead of the text of the matched code.
        mException.setText(Html.fromHtml(getString(R.string.message_add_tracker_unavailable)));
        mException.setVisibility(View.VISIBLE);
        break;
      case R.string.message_tracker_invalid_number:
        showException(getString(responseId));
        break;
      case R.string.message_tracker_success:
        // A success code without a vehicle id changes nothing on screen and does not advance the
        // callback.
        if (vehicleId != -1) {
          mCallback.setPhone(mPhone.getText().toString());
          mCallback.setVehicleId(vehicleId);
        }
        break;
      default:
        showException(getString(responseId));
    }
  }

  public void showException(String message)
  {
    mException.setVisibility(View.VISIBLE);
    mException.setText(message);
  }

  public void hideException()
  {
    mException.setVisibility(View.GONE);

    mException.setText("");
  }

  public void onClick(View v)
  {
    int id = v.getId();
    if (id == R.id.new_tracker_phone_add) {
      // Any earlier message is cleared before each attempt, so only the newest result or prompt
      // stays visible.
      hideException();
      if (mPhone.getText().length() > 0) {
        getActivity().getLoaderManager().restartLoader(UiUtil.LOADER_ID_ADD_TRACKER, null, this);
      } else {
        showException(getString(R.string.enter_phone_number));
      }
    }
  }

  private void prepareViews(View view)
  {
    mPhone = view.findViewById(R.id.new_tracker_phone_text);
    mAddBtn = view.findViewById(R.id.new_tracker_phone_add);
    mAddBtn.setOnClickListener(this);
    mException = view.findViewById(R.id.exception);
  }

  public void onDetach()
  {
    super.onDetach();
    mCallback = null;
  }
}
