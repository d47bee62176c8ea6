/*
 * Connects ItemTouchHelper gestures on the list to a ReorderListener. Vertical drags are reported
 * as moveItem calls with both adapter positions, and a left or right swipe is reported as
 * removeItem. Long-press dragging is off, so a drag begins only when other code calls startDrag. A
 * row being swiped fades as it moves.
 */
package com.software.backcasey.tqbwidget;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ReorderCallback extends ItemTouchHelper.Callback {
    /**
     * Set in getMovementFlags because onSwiped is not given the RecyclerView. ItemTouchHelper asks
     * for a row's movement flags before that row can be swiped.
     */
    private RecyclerView recyclerView = null;

    private ReorderListener listener;
    public interface ReorderListener {
        void moveItem(int from, int to);
        void removeItem(RecyclerView.ViewHolder vh, RecyclerView recyclerView);
    }

    public ReorderCallback(ReorderListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Opacity falls in a straight line with swipe distance. On a list 1000 px wide, a dX
            // of -250 gives alpha 0.75, and a full-width swipe gives 0.
            float alpha = 1f - Math.abs(dX) / recyclerView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        this.recyclerView = recyclerView; //for callbacks
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.removeItem(viewHolder, recyclerView);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // Returning true tells ItemTouchHelper the move was applied, so it keeps dragging from the
        // new position.
        listener.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }
}
