package ru.pelrano.NikaMonitoring.appview.view;

//интерфейс для обработк событий при перемещении и удалении элементов .   с адаптера в айтемтуч...
//Interface for the implementation of methods when moving and deleting items. From adapter in itemtouch
public interface ItemTouchHelperAdapter {

    /**
     * Moves a record from one adapter position to another; true means the move was accepted.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * Removes the record at the given adapter position.
     */
    void onItemDismiss(int position);

}
