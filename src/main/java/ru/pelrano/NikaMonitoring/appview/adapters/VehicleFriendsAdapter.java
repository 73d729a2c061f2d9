/*
 * Lists the friends who have access to a vehicle, one row per Friend with a name, a phone, and
 * change and delete buttons. The fragment passed in must implement View.OnClickListener, since it
 * is cast to one and set on both buttons. Each button is tagged with the friend's id so that
 * listener can tell which friend was tapped. The name line prefers the device contact name when
 * contacts permission is granted and the phone is known, then the friend's stored name, then the
 * phone itself.
 */
package ru.pelrano.NikaMonitoring.appview.adapters;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.controller.managers.ContactsManager;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Friend;
import ru.pelrano.NikaMonitoring.model.models.DeviceContact;

public class VehicleFriendsAdapter extends BaseAdapter {

	private List<Friend> mVehicleAccessFriends;
	private LayoutInflater mLayoutInflater;
	private View.OnClickListener onClickListener;

	public VehicleFriendsAdapter(List<Friend> vehicleAccessFriends, Fragment fragment) {
		mVehicleAccessFriends = vehicleAccessFriends;
		// The fragment must be attached, because its activity supplies the inflater.
		mLayoutInflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Throws ClassCastException at construction if the fragment does not implement
		// View.OnClickListener.
		onClickListener = (View.OnClickListener) fragment;
	}

	@Override
	public int getCount() {
		return mVehicleAccessFriends.size();
	}

	@Override
	public Friend getItem(int position) {
		return mVehicleAccessFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are list positions, not friend ids; the friend id travels in the button tags
		// instead.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up views only for a fresh row. Recycled rows take the ViewHolder
		// stored in their tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.view_person_access, parent, false);

			holder = new ViewHolder();
			holder.textViewName = (TextView) convertView.findViewById(R.id.tvName);
			holder.textViewPhone = (TextView) convertView.findViewById(R.id.tvPhone);

			if (FontManagerCustom.instanceFontManagerCustom().getFontSoftBold() != null) {
				holder.textViewName.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
				holder.textViewPhone.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
			}

			holder.changeBtn = (ImageButton) convertView.findViewById(R.id.change_access);
			holder.deleteBtn = (ImageButton) convertView.findViewById(R.id.delete_access);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Tags and listeners are reset on every bind, so a recycled row reports the friend it now
		// shows.
		int id = mVehicleAccessFriends.get(position).getId();
		holder.changeBtn.setTag(id);
		holder.changeBtn.setOnClickListener(onClickListener);

		holder.deleteBtn.setTag(id);
		holder.deleteBtn.setOnClickListener(onClickListener);

		// Only the first phone is shown and used for the contact lookup. An empty phones list
		// makes get(0) throw.
		String phone = mVehicleAccessFriends.get(position).phones.get(0).getValue();
		holder.textViewPhone.setText(phone);
		// getName is called with an empty string, and an empty result hides the name view until
		// the block below decides.
		if (mVehicleAccessFriends.get(position).getName("").length() > 0) {
			holder.textViewName.setText(mVehicleAccessFriends.get(position).getName(""));
			holder.textViewName.setVisibility(View.VISIBLE);
		} else {
			holder.textViewName.setVisibility(View.GONE);
		}
		// This block may overwrite the name set above. A device contact name wins if one
		// exists; otherwise the stored name is kept, or the phone itself is shown when there is
		// no stored name, so the name view ends up always visible.
		if (ContactsManager.getInstance().checkPermissionToContact() && ContactsManager.getInstance().hasContact(phone)){
			DeviceContact deviceContact = ContactsManager.getInstance().getContactByPhone(phone);
			holder.textViewName.setText(deviceContact.name);
			holder.textViewName.setVisibility(View.VISIBLE);
		} else if (mVehicleAccessFriends.get(position).getName("").length() == 0) {
			holder.textViewName.setText(phone);
			holder.textViewName.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Caches the row's view lookups in the row's tag so that a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		ImageButton changeBtn;
		ImageButton deleteBtn;
		TextView textViewName;
		TextView textViewPhone;
	}
}
