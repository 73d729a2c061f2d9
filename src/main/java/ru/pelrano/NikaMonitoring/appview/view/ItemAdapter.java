/*
 * Shows one flat list of Vehicle records in which type_item_record "_item" marks a vehicle row and
 * "__section" marks a group header row. Binding picks each row's layout from that string. It draws
 * a vehicle's avatar from an alarm icon, a contact photo or its own icon, and wires the header's
 * edit and delete buttons to OnStartDragListener. A vehicle drag starts from its handle;
 * onItemMove asks the listener to regroup the vehicle, then shifts the record inside mVehicleList.
 * After a drag, updateViewRecycleView moves a vehicle left just above its own header to below it.
 */
package ru.pelrano.NikaMonitoring.appview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import ru.pelrano.NikaMonitoring.R;
import ru.pelrano.NikaMonitoring.appview.register.UiUtil;
import ru.pelrano.NikaMonitoring.controller.managers.ContactsManager;
import ru.pelrano.NikaMonitoring.controller.util.FontManagerCustom;
import ru.pelrano.NikaMonitoring.model.model_db.Sensor;
import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  implements ItemTouchHelperAdapter, I_ItemTouchArrayInterface {
    private static final int ITEM_VIEW_TYPE = 0;
    private static final int SECTION_VIEW_TYPE = 1;

    private final LayoutInflater mInflater;
   /**
    * The caller's list object is kept rather than copied, so moves, swaps and removals here also
    * change it.
    */
   private List<Vehicle> mVehicleList;
    private final OnStartDragListener mDragStartListener;
    OnItemClickListener mItemClickListener;
    private Context mContext;

    /**
     * Set through getSelectPositionInList while a drop target is being chosen during a drag.
     */
    private int positionForChangeDragDrop=0;

    public ItemAdapter(Context context, List<Vehicle> vehicleList, OnStartDragListener dragStartListener) {
        this.mVehicleList = vehicleList;
        mInflater = LayoutInflater.from(context);
        mDragStartListener = dragStartListener;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types use VHItem; viewType tells its constructor which child views to look up.
        switch (viewType) {
            case ITEM_VIEW_TYPE:
                View viewItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_group_vehicles_item_vehicle, parent, false);
                return new VHItem(viewItem,viewType);

            case SECTION_VIEW_TYPE:
                View viewSection = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_group_vehicles_item_group, parent, false);
                return new VHItem(viewSection,viewType);

            default:
                throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The constant is on the left, so a null type falls through to the exception instead of
        // failing inside equals.
        if ("_item".equals(mVehicleList.get(position).type_item_record)) {
            return ITEM_VIEW_TYPE;
        } else if ("__section".equals(mVehicleList.get(position).type_item_record)) {
            return SECTION_VIEW_TYPE;
        } else {
            throw new IllegalStateException("Unexpected item type"+mVehicleList.get(position).type_item_record);
        }
    }

    @Override
    public  long getItemId(int position) {
        // Returns the base value, which is RecyclerView.NO_ID without stable ids;
        // updateViewRecycleView does not read the id it is given.
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof  VHItem){
            VHItem tempHolder = (VHItem) holder;

            switch (getItemViewType(position)){
                case ITEM_VIEW_TYPE: //item  объекта
                    tempHolder.tvNameVehicle.setText(mVehicleList.get(position).getName("TEST"));

                    // The alarm icon is chosen when the Alarm sensor value, truncated to int, is
                    // non-zero: 1.0 or -2.5 count as an alarm, while 0.7 truncates to 0 and does
                    // not.
                    if (mVehicleList.get(position).getSensors() != null
                            && mVehicleList.get(position).getSensors().containsKey("Alarm")
                            && mVehicleList.get(position).getSensors().get("Alarm").getValue() != null
                            && (int) mVehicleList.get(position).getSensors().get("Alarm").getValue().doubleValue() != 0) {
                        Bitmap bitmapAlert = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.alert);
                        // The alarm icon is grayed only when the vehicle is not Online and is not
                        // the current user; the contact photo below is grayed whenever the vehicle
                        // is not Online.
                        if (!mVehicleList.get(position).onlineStatus.equals(Vehicle.OnlineStatus.Online) && !mVehicleList.get(position).isCurrentUser) {
                            bitmapAlert = mVehicleList.get(position).toGrayBitmap(bitmapAlert);
                            tempHolder.imImageUser.setImageBitmap(UiUtil.createCircleBitmap(mContext, bitmapAlert));
                        } else {
                            tempHolder.imImageUser.setImageBitmap(UiUtil.createCircleBitmap(mContext, bitmapAlert));
                        }
                    } else if (ContactsManager.getInstance().checkPermissionToContact()
                            && ContactsManager.getInstance().hasContact(mVehicleList.get(position).phone)
                            && ContactsManager.getInstance().getContactByPhone(mVehicleList.get(position).phone).photoThumbnailUri != null) {
                        // Reached only with contact permission, a contact matching the vehicle's
                        // phone and a thumbnail uri; the contact is looked up again here to load
                        // that photo.
                        Bitmap bitmapContact = UiUtil.loadBitmap(Uri.parse(ContactsManager.getInstance().getContactByPhone(mVehicleList.get(position).phone).photoThumbnailUri), mContext.getContentResolver());
                        if (!mVehicleList.get(position).onlineStatus.equals(Vehicle.OnlineStatus.Online)) {
                            bitmapContact = mVehicleList.get(position).toGrayBitmap(bitmapContact);
                            tempHolder.imImageUser.setImageBitmap(UiUtil.createCircleBitmap(mContext, bitmapContact));
                        } else {
                            tempHolder.imImageUser.setImageBitmap(UiUtil.createCircleBitmap(mContext, bitmapContact));
                        }
                    } else {
                        // Fallback when there is neither an alarm nor a usable contact photo.
                        Bitmap bitmapDefaultIcon = mVehicleList.get(position).icon;
                        tempHolder.imImageUser.setImageBitmap(UiUtil.createCircleBitmap(mContext, bitmapDefaultIcon));
                    }

                    // Each bind sets a new listener, replacing the one left from the holder's
                    // previous row.
                    tempHolder.btnDragDrop.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Starting on ACTION_DOWN lets the handle drag the row at once,
                            // without a long press; other actions return false and are not
                            // consumed.
                            if(event.getAction() == MotionEvent.ACTION_DOWN) {// как только коснулись
                            mDragStartListener.onStartDrag(holder);
                            return true;
                        }
                            return false;
                        }
                    });

                    break;

                case SECTION_VIEW_TYPE: //item  Название  для группы Позиция

                    String nameGroup = mVehicleList.get(position).name_groups;
                    // A null or empty group name shows the noname string instead.
                    if(nameGroup ==null || nameGroup.isEmpty())
                        nameGroup = mContext.getString(R.string.noname);
                    tempHolder.tvNameOfGroup.setText(nameGroup);

                    tempHolder.btnDelGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener reads the holder's current adapter position at click
                            // time, so rows moved since binding still give the right record.
                            int curPos = holder.getAdapterPosition();
                            if (curPos == RecyclerView.NO_POSITION) return;
                            String idGrpOfPos= mVehicleList.get(curPos).id_group_vgv;
                            // Only the group id is passed; the adapter's list is not changed here.
                            mDragStartListener.onDeleteGroup(idGrpOfPos);

                        }
                    });

                    tempHolder.btnEditGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int curPos = holder.getAdapterPosition();
                            if (curPos == RecyclerView.NO_POSITION) return;
                            String idGrpOfPos= mVehicleList.get(curPos).id_group_vgv;
                           // The raw name_groups value is passed, so it may be null or empty even
                           // though the header showed the noname text.
                           String nameGrpOfPos =mVehicleList.get(curPos).name_groups;
                            mDragStartListener.onEditGroup(idGrpOfPos,nameGrpOfPos);

                        }
                    });
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts header rows as well as vehicle rows.
        return mVehicleList.size();
    }

    public void setOnItemClickListener(OnItemClickListener myClickListener) {
        this.mItemClickListener = myClickListener;
    }

    /**
     * One holder class serves both row types; the fields belonging to the other type stay null.
     */
    public class VHItem extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        private TextView tvNameVehicle;
        private ImageView imImageUser;
        private ImageView btnDragDrop;
        private RelativeLayout rlBlockMoving;

        private RelativeLayout rlBlockGroupForObjects;
        private TextView tvNameOfGroup;
        private ImageView btnDelGroup;
        private  ImageView btnEditGroup;

public VHItem(View itemView, int viewType) {
    super(itemView);

    switch (viewType) {
        case ITEM_VIEW_TYPE:
            tvNameVehicle = (TextView) itemView.findViewById(R.id.tv_name_vehicle);
            imImageUser = (ImageView) itemView.findViewById(R.id.im_image_user);
            btnDragDrop = (ImageView) itemView.findViewById(R.id.btn_drag_drop);
            rlBlockMoving = (RelativeLayout) itemView.findViewById(R.id.rl_block_moving);
            // The custom font is applied only when the font manager returns one; otherwise the
            // layout's typeface remains.
            if(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null)
                tvNameVehicle.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
      break;

        case SECTION_VIEW_TYPE:
            rlBlockGroupForObjects = (RelativeLayout) itemView.findViewById(R.id.rl_block_group_for_objects);
            tvNameOfGroup= (TextView) itemView.findViewById(R.id.tv_name_of_group);
            btnDelGroup  = (ImageView) itemView.findViewById(R.id.btn_del_group);
            btnEditGroup  = (ImageView) itemView.findViewById(R.id.btn_edit_group);

            if(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular() != null)
            tvNameOfGroup.setTypeface(FontManagerCustom.instanceFontManagerCustom().getFontSoftRegular());
            break;

        default:
             break;
        }

    }
    @Override
    public void onItemSelected() {
        itemView.setBackgroundColor(Color.LTGRAY);
    }

    @Override
    public void onItemClear() {
        // Color 0 is fully transparent, which clears the gray set by onItemSelected.
        itemView.setBackgroundColor(0);
    }


}

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    @Override
    public void onItemDismiss(int position) { //удаление элемента
        // The position must be valid for the list; the removal is reported as a single item.
        mVehicleList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {  //переміщения в Адаптере
        // Header rows never move, and neither do positions at or past the end; true is still
        // returned.
        if(mVehicleList.get(fromPosition).type_item_record.equals("__section") || fromPosition >=mVehicleList.size()  || toPosition>=mVehicleList.size()){
            return true;
        }

        // сообщаем слушателю о смене группы перемещаемого объекта
          Vehicle infoAboutId= mDragStartListener.changeIdGroupChangeNameGroup(fromPosition,toPosition);
          mDragStartListener.changeGroupInVehicle(infoAboutId);

        // Adjacent swaps shift the record one step at a time: moving from 1 to 4 swaps (1,2),
        // (2,3), (3,4), so the record lands at 4 and old rows 2 to 4 move up by one.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mVehicleList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mVehicleList, i, i - 1);
            }
        }
        // One move notification matches that shift, since the rows in between keep their order.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public void updateList(List<Vehicle> deviceList) {
        this.mVehicleList = deviceList;
        // The list reference is replaced and every row rebinds.
        notifyDataSetChanged();
    }

    /**
     * Tests pairs starting at index 1 in deviceList and swaps the same indices in mVehicleList.
     * When both are one list, [header A, vehicle x, header B] becomes [header A, header B, x].
     * Index 0 never starts a tested pair, and no change is notified, so the caller has to refresh
     * the view.
     */
    public void structureList(List<Vehicle> deviceList) { //объект, стоящий перед заголовком группы, переносится за него
        for (int i = 1; i < deviceList.size() - 1; i++) {
            if(deviceList.get(i).type_item_record.equals("_item") && deviceList.get(i + 1).type_item_record.equals("__section")) {
                Collections.swap(mVehicleList, i, i + 1);
            }
        }
    }

    //окончание переміщения
    @Override
    public void updateViewRecycleView(long position) {

        // Finds the first vehicle row directly above a header with the same group id and moves it
        // below that header through onItemMove, which also informs the listener. E.g. [header A,
        // vehicle v of group B, header B] becomes [header A, header B, v]. Only one such pair is
        // handled per call, and the argument is not read.
        for (int i = 0; i < mVehicleList.size(); i++) {
            if (mVehicleList.get(i).type_item_record.equals("_item") && i< mVehicleList.size()-1 && mVehicleList.get(i+1).type_item_record.equals("__section") && mVehicleList.get(i+1).id_group_vgv !=null && mVehicleList.get(i).id_group_vgv.equals(mVehicleList.get(i + 1).id_group_vgv)){
                onItemMove(i, i + 1);
                break;
            }
        }
    }


    @Override
    public void getSelectPositionInList(int positionForChangeDragDrop) {
        // Only stores the position in the field.
        this.positionForChangeDragDrop=positionForChangeDragDrop;
    }

}
