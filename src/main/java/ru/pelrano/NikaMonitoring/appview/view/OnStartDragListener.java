package ru.pelrano.NikaMonitoring.appview.view;

import android.support.v7.widget.RecyclerView;

import ru.pelrano.NikaMonitoring.model.model_db.Vehicle;

// связь фрагмента и адаптера наметки ее можно будет осуществлять
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder); //реруерв вью холдер как вьюшка айиьема

    void onDeleteGroup(String idGroup);

    void onEditGroup(String idGroup,String nameGroup);

    /**
     * Called before the list is reordered, with the original from and to positions; the Vehicle it
     * returns goes straight to changeGroupInVehicle.
     */
    Vehicle changeIdGroupChangeNameGroup(int fromPosition, int toPosition);

    void changeGroupInVehicle(Vehicle infoAboutGrp);

    void addVehicleNeedRemoveFromGroup(Vehicle removeVehicle);
}
