package ru.pelrano.NikaMonitoring.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import ru.pelrano.NikaMonitoring.ContactsManager;
import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.models.DeviceContact;
import ru.pelrano.NikaMonitoring.models.Friend;

/**
 * Адаптер для отображения пользователей, имеющих доступ
 *
 */ 
public class VehicleFriendsAdapter extends BaseAdapter {

	private List<Friend> mVehicleAccessFriends;
	private LayoutInflater mLayoutInflater;

	private View.OnClickListener onClickListener;
	
	/**
	 * The activity must implement View.OnClickListener, or the cast throws ClassCastException; it
	 * receives the delete taps.
	 */
	public VehicleFriendsAdapter(List<Friend> vehicleAccessFriends, Activity activity) {
		mVehicleAccessFriends = vehicleAccessFriends;
		mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		onClickListener = (View.OnClickListener) activity;		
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
		// The position is used as the ID, so IDs are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // A ViewHolder keeps references to children views to avoid unneccessary calls
	    // to findViewById() on each row.
	    ViewHolder holder;		

	    // When convertView is not null, we can reuse it directly, there is no need
	    // to re-inflate it. We only inflate a new View when the convertView supplied
	    // by ListView is null.
	    if (convertView == null) {
	        convertView = mLayoutInflater.inflate(R.layout.view_person_access, parent, false);

	        // Creates a ViewHolder and store references to the children views
	        // we want to bind data to.
	        holder = new ViewHolder();
	        holder.textViewName = (TextView) convertView.findViewById(R.id.tvName);
	        holder.textViewPhone = (TextView) convertView.findViewById(R.id.tvPhone);
	        holder.deleteBtn = (ImageButton) convertView.findViewById(R.id.delete_access);

	        convertView.setTag(holder);
	    } else {
	        // Get the ViewHolder back to get fast access to the child views.
	        holder = (ViewHolder) convertView.getTag();
	    }
	    
	    int operatorId = mVehicleAccessFriends.get(position).getId();
	    // The delete button carries the friend's ID in its tag, so the shared listener can tell
	    // which access to remove.
	    holder.deleteBtn.setTag(operatorId);
	    holder.deleteBtn.setOnClickListener(onClickListener);
	    // Each friend needs at least one phone, or this throws.
	    String phoneNumber = mVehicleAccessFriends.get(position).phones.get(0).getValue();
	    holder.textViewPhone.setText(phoneNumber);	    
	    if (mVehicleAccessFriends.get(position).getName("").length() > 0) {	    		    	
	    	holder.textViewName.setText(mVehicleAccessFriends.get(position).getName(""));
	        holder.textViewName.setVisibility(View.VISIBLE);	    	
	    } else {
	        holder.textViewName.setVisibility(View.GONE);	    	
	    }
	    // A matching device contact's name overrides the server name and shows the name row even
	    // when the server name is empty.
	    if (ContactsManager.getInstance().hasContact(phoneNumber)) {
	    	DeviceContact contact = ContactsManager.getInstance().getContactByPhone(phoneNumber);
	    	holder.textViewName.setText(contact.name);
	    	holder.textViewName.setVisibility(View.VISIBLE);
	    }
	    return convertView;
	}
	
	private static class ViewHolder {
	    TextView textViewName;
	    TextView textViewPhone;
	    ImageButton deleteBtn;
	}	
}
