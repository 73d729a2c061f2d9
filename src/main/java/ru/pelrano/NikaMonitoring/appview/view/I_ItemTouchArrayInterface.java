/*
 * Callbacks for ending a drag and reporting the selected position.
 */
package ru.pelrano.NikaMonitoring.appview.view;

public interface I_ItemTouchArrayInterface {


    void updateViewRecycleView(long position);

     void getSelectPositionInList(int positionForChangeDragDrop);

}
