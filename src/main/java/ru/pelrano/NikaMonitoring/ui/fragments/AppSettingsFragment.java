/*
 * Shows a settings screen as a fixed list of Item rows: category headers, single-choice map-type
 * rows, a tracker-log row and a sign-out row. SettingsAdapter owns the rows and hands view
 * building, enabled state and clicks to each Item, so a row's behaviour lives in its own class. A
 * CursorLoader over the tracker log turns the first log entry into mTrackerStatus, which the log
 * row shows as its summary once the adapter is told to redraw. Choosing a map type saves it and
 * closes the activity, and signing out calls AppSettings.signOut and also closes it.
 */
package ru.pelrano.NikaMonitoring.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelrano.NikaMonitoring.AppSettings;
import ru.pelrano.NikaMonitoring.NikaProvider;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.TrackerLogEntry;
import ru.pelrano.NikaMonitoring.ui.TrackerLogActivity;

public class AppSettingsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Holds the translated text of the first log row. It stays null until a non-empty cursor
	 * arrives, and while null the log row shows the "did not register" string.
	 */
	private String mTrackerStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingsAdapter adapter = new SettingsAdapter(getActivity());

		// This is the only loader the fragment uses; onCreateLoader ignores the id.
		getLoaderManager().initLoader(0, null, this);

		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Hands the click to the row object. Disabled rows such as Category do not get clicks from
		// the ListView.
		getItem(position).onListItemClick(this, l, v, position, id);
	}

	/**
	 * Header row that cannot be clicked, using the platform preference-category layout with its
	 * title in android.R.id.title.
	 */
	public class Category extends Item {

		String title;

		Category(String title) {
			this.title = title;
		}

		@Override
		boolean isEnable() {
			return false;
		}

		public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
			View view = super.getView(inflater, convertView, parent);
			TextView text = (TextView) view.findViewById(android.R.id.title);
			text.setText(title);
			return view;
		}

		@Override
		int getResource() {
			return android.R.layout.preference_category;
		}
	}

	/**
	 * Row for one map type id; it shows as checked when that id equals the saved setting.
	 */
	public class MapTypeChoice extends Item {

		public String title;
		public int mapType;

		MapTypeChoice(String title, int type) {
			this.title = title;
			mapType = type;
		}

		@Override
		boolean isEnable() {
			return true;
		}

		@Override
		public void onListItemClick(AppSettingsFragment fragment, ListView listView, View view, int position, long id) {
			// Saves the id first, then redraws the rows so the check marks follow the new value,
			// then closes the activity.
			AppSettings.setMapType(mapType, listView.getContext());
			listView.invalidateViews();
			fragment.getActivity().finish();
		}

		@Override
		public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
			View view = super.getView(inflater, convertView, parent);
			CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
			checkedTextView.setText(title);
			// This only ever sets the check, never clears it. That works because Item.getView
			// inflates a new view on every call, so no stale check can carry over.
			if (AppSettings.getMapType(inflater.getContext()) == mapType) {
				checkedTextView.setChecked(true);
			}
			return view;
		}

		@Override
		int getResource() {
			return android.R.layout.simple_list_item_single_choice;
		}
	}

	/**
	 * Its summary reads mTrackerStatus each time the row is drawn, so notifyDataSetChanged in
	 * onLoadFinished is enough to refresh it.
	 */
	class TrackerLogItem extends TextItem {

		TrackerLogItem(String title) {
			super(title);
		}

		@Override
		public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
			View view = super.getView(inflater, convertView, parent);
			TextView summary = (TextView) view.findViewById(android.R.id.text2);
			if (mTrackerStatus == null) {
				summary.setText(getString(R.string.tracker_did_not_register));
			} else {
				summary.setText(mTrackerStatus);
			}
			return view;
		}

		@Override
		public void onListItemClick(AppSettingsFragment fragment, ListView l, View v, int position, long id) {
			fragment.getActivity().startActivity(new Intent(fragment.getActivity(), TrackerLogActivity.class));
		}
	}

	class SignOutItem extends TextItem {

		SignOutItem(String title) {
			super(title);
		}

		@Override
		public void onListItemClick(AppSettingsFragment fragment, ListView l, View v, int position, long id) {
			// Uses the outer fragment rather than the fragment argument; both are the same object
			// when reached through onListItemClick.
			AppSettings.signOut(AppSettingsFragment.this.getActivity());
			AppSettingsFragment.this.getActivity().finish();
		}
	}

	public class SettingsAdapter extends BaseAdapter {

		ArrayList<Item> mItems;
		Context mContext;
		LayoutInflater mInflater;

		SettingsAdapter(Context context) {
			mItems = new ArrayList<Item>();
			mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The add order fixes the positions. Position 0 is a header, 1–3 are map choices with
			// ids 0, 2 and 1, 4 is a header, 5 is the log, 6 is a header and 7 is sign out. These
			// ids match the cases in BaseGoogleMapFragment.setMapSource.
			mItems.add(new Category(context.getString(R.string.map)));
			mItems.add(new MapTypeChoice(context.getString(R.string.map_google), 0));
			mItems.add(new MapTypeChoice(context.getString(R.string.map_osm), 2));
			mItems.add(new MapTypeChoice(context.getString(R.string.map_satellites), 1));
			mItems.add(new Category(context.getString(R.string.tracker)));
			mItems.add(new TrackerLogItem(context.getString(R.string.tracking_log)));
			mItems.add(new Category(context.getString(R.string.other)));
			mItems.add(new SignOutItem(context.getString(R.string.sign_out)));
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id because the row list is built once and never changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mItems.get(position).getView(mInflater, convertView, parent);
		}

		@Override
		public boolean isEnabled(int position) {
			return mItems.get(position).isEnable();
		}

		public List<Item> getItems() {
			return mItems;
		}
	}

	/**
	 * Base row type. Subclasses supply the layout and whether the row can be clicked, while
	 * getView always inflates a fresh view and ignores convertView.
	 */
	public abstract class Item {

		public void onListItemClick(AppSettingsFragment fragment, ListView l, View v, int position, long id) {
		}

		public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
			return inflater.inflate(getResource(), parent, false);
		}

		abstract boolean isEnable();

		abstract int getResource();
	}

	public class TextItem extends Item {
		String title;

		TextItem(String title) {
			this.title = title;
		}

		@Override
		boolean isEnable() {
			return true;
		}

		@Override
		public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
			View view = super.getView(inflater, convertView, parent);
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			textView.setText(title);
			return view;
		}

		@Override
		int getResource() {
			// The log row reads android.R.id.text2 from this layout as well as text1.
			return R.layout.list_item;
		}
	}

	private Item getItem(int position) {
		return (Item) getListAdapter().getItem(position);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = new CursorLoader(getActivity(), NikaProvider.LOG_CONTENT_URI, TrackerLogEntry.PROJECTION_READ, null, null, null);
		cursorLoader.setUpdateThrottle(2000); // Update max once in 2 seconds
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Only the first cursor row is read. A null or empty cursor leaves the previous status and
		// does not redraw.
		if (data != null && data.moveToFirst()) {
			TrackerLogEntry item = new TrackerLogEntry(data);
			mTrackerStatus = item.getKeyTranslation(getActivity());
			((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
