/*
 * Loads the tracker's SMS setup scenario in the background and shows its commands in a list, or an
 * error panel with a retry button when loading does not succeed. Loader id 21 is restarted when
 * the activity is created and on retry. onCreateLoader shows the host's progress dialog, and
 * onLoadFinished hides it and hands the result to handleData, which picks the list or the error
 * panel. The host, reached through mCallback, supplies the vehicle id and is also handed to the
 * list adapter. Installation completion reported by the adapter is forwarded back to the host.
 */
package ru.pelrano.NikaMonitoring.ui.fragments.newtracker;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.Loader;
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

import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.SmsCommand;
import ru.pelrano.NikaMonitoring.ui.AsyncResult;
import ru.pelrano.NikaMonitoring.ui.UiUtil;
import ru.pelrano.NikaMonitoring.ui.adapters.SmsListAdapter;
import ru.pelrano.NikaMonitoring.ui.fragments.NewTrackerListener;
import ru.pelrano.NikaMonitoring.ui.fragments.SmsScenarioLoader;
import ru.pelrano.NikaMonitoring.ui.view.DividerItemDecoration;

/**
 * Фрагмент показывает список sms-сценария установки трекера
 */
public class SmsSenderFragment extends android.support.v4.app.Fragment
        implements android.support.v4.app.LoaderManager.LoaderCallbacks,
        SmsListAdapter.SmsListListener, View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private NewTrackerListener mCallback;

    private RecyclerView smsRecyclerView;
    private SmsListAdapter adapter;
    private View exceptionLayout;
    private TextView mException;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (NewTrackerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NewTrackerListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_sms_sender, container, false);
        exceptionLayout = v.findViewById(R.id.exception_layout);
        smsRecyclerView = (RecyclerView) v.findViewById(R.id.tracker_type_list);
        v.findViewById(R.id.retry).setOnClickListener(this);
        mException = (TextView) v.findViewById(R.id.exception_tv);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        UiUtil.hideKeyboard(getActivity());
        mCallback.setActionBarTitle(getString(R.string.adding_tracker));
        // restartLoader discards any earlier loader with this id, so each activity creation starts
        // a fresh request instead of reusing a finished result.
        getLoaderManager().restartLoader(21, null, this);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        smsRecyclerView.setLayoutManager(llm);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {
        // The dialog is shown before the loader exists; onLoadFinished is where it is hidden
        // again.
        mCallback.showProgressDialog();
        SmsScenarioLoader loader;
        switch (loaderId) {
            case 21:
                // The loader is built from the host's vehicle id and the fixed string "Setup"; any
                // other id yields no loader.
                loader = new SmsScenarioLoader(getActivity(), mCallback.getVehicleId(), "Setup");
                break;

            default:
                loader = null;
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // A result may arrive after onDetach has cleared mCallback; returning here avoids calling
        // into a detached host.
        if (mCallback == null) {
            return;
        }
        mCallback.hideProgressDialog();
        switch (loader.getId()) {
            case 21:
                handleData(data);
                break;
        }
    }

    private void handleData(Object data) {
        // The cast assumes loader 21 delivers an AsyncResult wrapping a JSONObject. When data is
        // absent, the result's ApiException supplies a string resource for the message instead.
        AsyncResult<JSONObject> result = (AsyncResult<JSONObject>) data;
        if (result.getData() != null) {
            JSONObject obj = result.getData();
            try {
                // Only a "result" field equal to "Completed" shows the list. Any other value is
                // shown after the error-code label, e.g. "Failed" gives the label, a space, then
                // "Failed". A missing field throws JSONException and leads to the fixed message in
                // the catch block.
                if (obj.getString("result").equals("Completed")) {
                    showSmsLayout();
                    fillAdapter(obj);
                } else {
                    showExceptionLayout();
                    mException.setText(getString(R.string.error_code) + " " +
                            obj.getString("result"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showExceptionLayout();
                mException.setText("Не удалось настроить трекер");
            }

        } else {
            showExceptionLayout();
            // setText with an int treats it as a string resource id.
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


    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * The anonymous TypeToken captures the generic ArrayList<SmsCommand> type so Gson builds typed
     * items from the "sms" array. A missing "sms" array throws JSONException, which handleData
     * turns into the error panel.
     */
    private void fillAdapter(JSONObject obj) throws JSONException {
        Type listType = new TypeToken<ArrayList<SmsCommand>>() {
        }.getType();
        List<SmsCommand> list = AppSettings.getGson().fromJson(obj.getJSONArray("sms").toString(), listType);
        // A new adapter is created on each successful load, with this fragment as its
        // SmsListListener and the host passed alongside.
        adapter = new SmsListAdapter(getActivity(), this, list, mCallback);
        smsRecyclerView.setAdapter(adapter);
        smsRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
    }

    @Override
    public void onTrackerInstallationCompleted() {
        mCallback.onTrackerInstallationCompleted();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.retry:
                // Uses the same id as on creation, so the new result goes through handleData
                // again.
                getLoaderManager().restartLoader(21, null, this);
                break;
        }

    }
}
