package ru.pelrano.NikaMonitoring.appview.view;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.List;

/**
 * Drag and drop for the vehicle and group list: rows move by long press, and each move is handed
 * to the adapter.
 */
public class EditItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemAdapter mAdapter; //адаптер, который будет обрабатывать события переміщения

    public EditItemTouchHelperCallback(ItemAdapter adapter) {       //при создании вью, передаем ему наш адаптер
        mAdapter = adapter;
    }


    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // Задаем возможные направления перетаскивания и смахивания.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Swipe directions are declared here, but isItemViewSwipeEnabled returns false, so
        // onSwiped is never reached by a swipe gesture.
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition()); //в этом методе (при переміщений) вызываем метод у адаптера, который обновит данные и вызовет нотифай, чтобы обновить вью
        // Returning true tells ItemTouchHelper the move was accepted, even when the adapter left
        // the list as it was.
        return true;        //где source.getAdapterPosition исходная старая позиция, target.getAdapterPosition - новая.
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }


    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return super.canDropOver(recyclerView, current, target);
    }


    @Override
    public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selected, List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
        if(selected!=null) {
            // The adapter position of the dragged row is recorded on each drop-target search,
            // before the default choice is made.
            int testId = selected.getAdapterPosition();
            mAdapter.getSelectPositionInList(testId);
        }
        return super.chooseDropTarget(selected, dropTargets, curX, curY);
    }

     @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // IDLE means the drag has ended; the adapter then gets a chance to move an item that
        // landed just above its own group header.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            if(viewHolder!=null){
                mAdapter.updateViewRecycleView(viewHolder.getItemId());
    }else mAdapter.updateViewRecycleView(0);

        }
        // The super call comes after the adapter update, so the default handling of the selection
        // change still runs.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean isLongPressDragEnabled() {   //захват для движения перетаскивания всей строки.
        return true;
    }
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false; //без событий смахивания
    }
}
