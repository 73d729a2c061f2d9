package ru.pelrano.NikaMonitoring.appview.view;

//этот аполтер интерфейс для обработки событий при ДВИЖЕНИИ айтемов . Ну или реакция айтема на это
public interface ItemTouchHelperViewHolder {
    /**
     * Called when the row is picked up for dragging.
     */
    void onItemSelected();

    /**
     * Called when the drag ends and the row is let go.
     */
    void onItemClear();
}
