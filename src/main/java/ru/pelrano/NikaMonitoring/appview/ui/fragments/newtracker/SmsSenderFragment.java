/*
 * Shows the SMS commands that a scenario loader returns for the current vehicle, or an error panel
 * with a retry button when loading fails. On attach the host activity is cast to
 * I_NewTrackerListener. It supplies the vehicle id and the action bar title, and it receives
 * completion events that the list adapter passes back through this fragment. Loading starts in
 * onActivityCreated and restarts on each retry click. handleData then picks which of the two
 * panels is visible and fills the list.
 */
package ru.pelrano.NikaMonitoring.appview.ui.fragments.newtracker;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.adapters.SmsListAdapter;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.appview.ui_activity.I_NewTrackerListener;
import ru.pelrano.NikaMonitoring.controller.AppSettings;
import ru.pelrano.NikaMonitoring.controller.loader.AsyncResult;
import ru.pelrano.NikaMonitoring.controller.loader.SmsScenarioLoader;
import ru.pelrano.NikaMonitoring.model.models.SmsCommand;

@Deprecated
public class SmsSenderFragment extends Fragment implements LoaderManager.LoaderCallbacks, SmsListAdapter.SmsListListener, View.OnClickListener {

    /**
     * Host activity. It is set in onAttach and set to null in onDetach, so it is null between
     * those two calls.
     */
    private I_NewTrackerListener mCallback;

    private View exceptionLayout;
    private RecyclerView smsRecyclerView;
    private SmsListAdapter adapter;

    private TextView mException;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (I_NewTrackerListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with the activity's name in the message, so a host that lacks the interface
            // fails at attach time and not at its first callback.
            throw new ClassCastException(activity.toString()
                    + " must implement I_NewTrackerListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_sms_sender, container, false);
        exceptionLayout = view.findViewById(R.id.exception_layout);
        smsRecyclerView = (RecyclerView) view.findViewById(R.id.tracker_type_list);
        view.findViewById(R.id.retry).setOnClickListener(this);
        mException = (TextView) view.findViewById(R.id.exception_tv);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance and its fields across activity recreation, while onCreateView still
        // builds fresh views each time.
        setRetainInstance(true);
        UiUtil.hideKeyboard(getActivity());
        mCallback.setActionBarTitle(getString(R.string.adding_tracker));
        // restartLoader drops any earlier result for this id and starts a fresh load each time the
        // activity is created.
        getLoaderManager().restartLoader(UiUtil.LOADER_ID_GET_TRACKER_SCENARIO, null, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The RecyclerView needs a layout manager before it can show the items that fillAdapter
        // sets.
        smsRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        switch (id) {
            case UiUtil.LOADER_ID_GET_TRACKER_SCENARIO:
                // Builds a scenario loader for the host's vehicle with the literal "Setup". Any
                // other id returns null.
                return new SmsScenarioLoader(getActivity(), mCallback.getVehicleId(), "Setup");
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Only the scenario loader id is handled, and results for any other id are ignored.
        switch (loader.getId()) {
            case UiUtil.LOADER_ID_GET_TRACKER_SCENARIO:
                handleData(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Has four outcomes. A "Completed" result shows the list. Any other result shows error_code
     * followed by that value, so "Failed" shows the error_code text, a space, then "Failed". A
     * JSON read failure shows a fixed message. Null data shows the message resource of the API
     * exception.
     */
    private void handleData(Object data) {
        AsyncResult result = (AsyncResult) data;
        if (result.getData() != null) {
            JSONObject object = (JSONObject) result.getData();
            try {
                if (object.getString("result").equals("Completed")) {
                    showSmsLayout();
                    fillAdapter(object);
                } else {
                    showExceptionLayout();
                    mException.setText(getString(R.string.error_code) + " " + object.getString("result"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showExceptionLayout();
                mException.setText("Не удалось настроить трекер");
            }
        } else {
            // When the data is null, this branch relies on getApiException being non-null.
            showExceptionLayout();
            mException.setText(result.getApiException().getMessageResourceId());
        }
    }

    private void showSmsLayout() {
        exceptionLayout.setVisibility(View.GONE);
        smsRecyclerView.setVisibility(View.VISIBLE);
    }

    private void showExceptionLayout() {
        exceptionLayout.setVisibility(View.VISIBLE);
        smsRecyclerView.setVisibility(View.GONE);
    }

    private void fillAdapter(JSONObject object) throws JSONException {
        Type type = new TypeToken<ArrayList<SmsCommand>>() {
        }.getType();

        // Turns the "sms" array back into text and lets Gson parse it into a SmsCommand list. The
        // TypeToken keeps the generic element type, which would otherwise be lost to erasure.
        List<SmsCommand> smsCommandList = AppSettings.getGson().fromJson(object.getJSONArray("sms").toString(), type);

        // The adapter gets this fragment as its SmsListListener and also gets the host callback
        // directly.
        adapter = new SmsListAdapter(getActivity(), this, smsCommandList, mCallback);

        smsRecyclerView.setAdapter(adapter);
        // Orientation 1 is DividerItemDecoration.VERTICAL, which draws lines between stacked rows.
        smsRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

    }


    @Override
    public void onTrackerInstallationCompleted() {
        // Passes the adapter's completion event up to the host activity.
        mCallback.onTrackerInstallationCompleted();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry:
                // Retry runs the same scenario loader again, and handleData picks the panel again.
                getLoaderManager().restartLoader(UiUtil.LOADER_ID_GET_TRACKER_SCENARIO, null, this);
                break;
        }
    }
}
