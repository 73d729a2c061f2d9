/*
 * Shows the text returned by Logger.getLogAsString in a single TextView, with a fixed placeholder
 * message when it returns null.
 */
package ru.pelrano.NikaMonitoring.ui;

import android.os.Bundle;
import android.widget.TextView;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.util.Logger;

public class LogActivity extends BaseActivity {

	private TextView log;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_log);
		log = (TextView) findViewById(R.id.log_tv);
		log.setText(Logger.getLogAsString() == null ? "Лог пустой" : Logger.getLogAsString());
	}

}
