/*
 * Shows the text from Logger.getLogAsString in a TextView, or a fixed Russian placeholder when
 * that call returns null.
 */
package ru.pelrano.NikaMonitoring.appview.ui_fragment_v4;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.util.Logger;

public class LogFragment extends BaseUtilFragment {

    private TextView log;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_log, container, false);
        log = (TextView)view.findViewById(R.id.log_tv);
        String stringLog = Logger.getLogAsString();
        if (stringLog == null){
            stringLog = "Лог пустой";
        }else
            stringLog = Logger.getLogAsString();
        log.setText(stringLog);
        return view;
    }
}
