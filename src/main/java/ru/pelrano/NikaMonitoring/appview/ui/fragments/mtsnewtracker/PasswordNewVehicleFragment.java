/*
 * Lets the user either keep the tracker's default password or type one, and saves the choice on
 * the server as a Password attribute of the vehicle. Two radio buttons toggle the visibility of
 * the input field, and onResume reapplies that state. OK restarts a loader; onCreateLoader reads
 * the radio state and the text at that moment, and the finished result passes the saved value to
 * the callback or shows an error. setCallbackFragment must run before onViewCreated and onResume,
 * because both read the callback.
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
import android.widget.RadioButton;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_MtsNewTrackerListener;
import ru.pelrano.NikaMonitoring.appview.ui_fragment_v4.MtsNewVehicleFragment;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.loader.EditAttributeLoader;
import ru.pelrano.NikaMonitoring.controller.util.AndroidBug5497Workaround;
import ru.pelrano.NikaMonitoring.model.models.Attribute;

@Deprecated
public class PasswordNewVehicleFragment
  extends Fragment
  implements View.OnClickListener, LoaderManager.LoaderCallbacks
{
  private I_MtsNewTrackerListener mCallback;
  private Button mOkBtn;
  private EditText mPasswordEditText;
  private TextView descriptionTV;
  private TextView mException;
  private RadioButton defaultPdwRButton;
  private RadioButton inputPdwRButton;


  public void setCallbackFragment(Fragment instance)
  {
    // Only an MtsNewVehicleFragment is accepted; any other fragment throws ClassCastException.
    mCallback = (MtsNewVehicleFragment) instance;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.mts_f_new_tracker_password, container, false);
    mOkBtn = view.findViewById(R.id.ok);
    mOkBtn.setOnClickListener(this);
    mPasswordEditText = view.findViewById(R.id.password);
    descriptionTV = view.findViewById(R.id.new_tracker_phone_description);
    mException = view.findViewById(R.id.new_vehicle_exception);
    defaultPdwRButton = view.findViewById(R.id.radio_button_default);
    inputPdwRButton = view.findViewById(R.id.radio_button_input_pwd);
    defaultPdwRButton.setOnClickListener(this);
    inputPdwRButton.setOnClickListener(this);
    return view;
  }

  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Keeps the instance, and with it mCallback and the view fields, across configuration changes.
    setRetainInstance(true);
    // Fills the literal $tracker_name$ placeholder in the hint text with the tracker type's name;
    // the dollar signs are escaped because replaceAll takes a regular expression.
    String desc = getString(R.string.password_tip_message).replaceAll("\\$tracker_name\\$", mCallback
            .getTrackerType()
            .getName());
    descriptionTV.setText(desc);
  }

  public void onResume()
  {
    super.onResume();
    AndroidBug5497Workaround.assistActivity(this);
    mCallback.setActionBarTitle(getString(R.string.password_input));
    // Shows or hides the field to match whichever radio button is checked, so a rebuilt view
    // matches the current choice.
    mPasswordEditText.setVisibility(defaultPdwRButton.isChecked() ? View.GONE : View.VISIBLE);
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
      case R.id.ok:
        // Sends when text was typed or when the default option is checked. Text typed while
        // default is checked still sends, but onCreateLoader stores an empty value. With the input
        // option chosen and the field empty, the click does nothing and shows no message.
        if ((mCallback != null) && (mPasswordEditText.getText().length() > 0)) {
          getActivity().getLoaderManager().restartLoader(UiUtil.LOADER_ID_CHANGED_ATTRIBUTE, null, this);
          mException.setVisibility(View.GONE);
        } else if ((mCallback != null) && (defaultPdwRButton.isChecked())) {
          getActivity().getLoaderManager().restartLoader(UiUtil.LOADER_ID_CHANGED_ATTRIBUTE, null, this);
          mException.setVisibility(View.GONE);
        }
        break;
      case R.id.radio_button_default:
        mPasswordEditText.setVisibility(View.GONE);
        break;
      case R.id.radio_button_input_pwd:
        mPasswordEditText.setVisibility(View.VISIBLE);
      default:
        break;
    }
  }

  public Loader onCreateLoader(int loaderId, Bundle args)
  {
    Loader loader = null;
    switch (loaderId) {
      case UiUtil.LOADER_ID_CHANGED_ATTRIBUTE:
        Attribute attribute = new Attribute();
        attribute.setVehicleId(mCallback.getVehicleId());
        attribute.setName(Attribute.AttributeType.Password.name());
        // An empty value stands for the default password; StatusFragment shows the
        // default-password label when the stored password has length 0.
        attribute.setValue(defaultPdwRButton.isChecked() ? "" : mPasswordEditText.getText().toString());
        loader = new EditAttributeLoader(getActivity(), attribute);
    }

    return loader;
  }

  public void onLoadFinished(Loader loader, Object data)
  {
    // Results that arrive after onDetach cleared mCallback are ignored.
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
    if (result.getData() != null) {
      Attribute attribute = (Attribute) ((AsyncResult) response).getData();
      // The value stored in the callback is the one the server returned, not the typed text.
      mCallback.setPassword(attribute.getValue());
    } else if (result.getApiException() != null) {
      mException.setVisibility(View.VISIBLE);
      mException.setText(getString(result.getApiException().getMessageResourceId()));
    }
  }
}
