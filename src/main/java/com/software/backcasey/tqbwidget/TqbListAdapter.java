/*
 * Shows FlagEntry rows in a RecyclerView as either items or section headers, and keeps the
 * tqb_list table in step with the user's edits. Touching a row's handle starts an ItemTouchHelper
 * drag. ReorderCallback sends moves to moveItem, which swaps _ID values so the table's id order
 * matches the list, and sends swipes to removeItem. A swiped row leaves the list at once but is
 * deleted from the table only when its undo Snackbar closes without its action being tapped.
 * Binding needs setItems and setItemTouchHelper, and moving or deleting needs setDatabase.
 */
package com.software.backcasey.tqbwidget;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class TqbListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ReorderCallback.ReorderListener {
    private List<FlagEntry> items = null;
    private ItemTouchHelper touchHelper = null;
    private SQLiteDatabase database = null;
    /**
     * Only the most recent undo Snackbar is kept, and dismissSnackbar can close only that one.
     */
    private Snackbar undoSnackbar = null;

    /**
     * A dismiss here arrives as DISMISS_EVENT_MANUAL, so the pending table delete for that row is
     * committed.
     */
    public void dismissSnackbar() {
        if (undoSnackbar != null && undoSnackbar.isShown()) {
            undoSnackbar.dismiss();
        }
    }

    public void setDatabase(SQLiteDatabase db) {
        database = db;
    }

    public void setItems(List<FlagEntry> entries) {
        items = entries;
        notifyDataSetChanged();
    }

    public void setItemTouchHelper(ItemTouchHelper helper) {
        touchHelper = helper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //lets inflate some layouts. One for every different type of view we wanna use
        if (viewType == 2) { //--offset
            // View type 2 comes from getItemViewType for entries whose type is not 0.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_section_header, parent, false);
            return new SectionViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        //Figure out information how item(view holder) will be populated
        if (getItemViewType(position) == 1) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.titleView.setText(items.get(position).getName());
            itemHolder.flagsView.setText(items.get(position).buildSummary());
            itemHolder.titleView.setBackgroundColor(items.get(position).getColor());
            itemHolder.flagsView.setBackgroundColor(items.get(position).getColor());

            //setup touch listener to drag-and-drop
            itemHolder.reorderHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN: {
                            // The drag starts on the first touch, because ReorderCallback turns
                            // off long-press dragging.
                            touchHelper.startDrag(holder);
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            // Calling performClick on release keeps the handle usable by
                            // accessibility services that listen for clicks.
                            v.performClick();
                            break;
                        }
                        default:
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the handle's other touch
                    // handling still runs.
                    return false;
                }
            });
        }
        else { //--offset labels
            SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            sectionHolder.headerLabel.setText(items.get(position).getName());
            sectionHolder.headerLabel.setTextColor(Color.BLACK);

            //setup touch listener to drag-and-drop
            sectionHolder.reorderHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            touchHelper.startDrag(holder);
                            break;
                        case MotionEvent.ACTION_UP:
                            v.performClick();
                            break;
                    }
                    return false;
                }
            });
        }

        //Item click listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's current place after any reorder or removal
                // since binding. It is NO_POSITION while the row is being removed or the list is
                // refreshed, and the tap is then ignored.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) onItemClick(items.get(position).getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any nonzero type is shown as a section header, and type 0 is an ordinary item.
        if (items.get(position).getType() != 0) {
            return 2;
        }
        return 1;
    }

    /**
     * Callback method from ReorderCallback.ReorderListener
     */
    @Override
    public void moveItem(int from, int to) {
        FlagEntry fromItem = items.get(from);
        // The list holds a new FlagEntry built from the dragged one, placed at the target index
        // after the original is removed.
        FlagEntry toItem = new FlagEntry(fromItem);
        items.remove(from);
        items.add(to, toItem);

        //update DB. Neighbouring pairs are handled from to back to from, so a move of several
        // places also gives each row in between the id of the place it now holds.
        int step = Integer.signum(from - to);
        // Example: with ids [10,20,30,40], moving position 1 to 3 gives step -1. Pair (2,3) swaps
        // ids 40 and 20, then pair (1,2) swaps 30 and 20. The list's ids read [10,20,30,40] again,
        // and the moved row now has id 40.
        for (int i = to; i != from; i += step) {
            int fromId = items.get(i + step).getId();
            int toId = items.get(i).getId();
            items.get(i + step).setId(toId);
            items.get(i).setId(fromId);
            // The ids of each neighbouring pair are swapped, in memory and in the table, so the
            // sort by _ID follows the new order.
            ContentValues values = new ContentValues();
            ContentValues values1 = new ContentValues();
            ContentValues values2 = new ContentValues();
            values.put(TqbContract._ID, fromId);
            values1.put(TqbContract._ID, toId);
            // The first row is parked under -1 so that the two rows never share an id between the
            // three updates.
            values2.put(TqbContract._ID, -1);
            database.update("tqb_list", values2,
                    TqbContract._ID + "=" + String.valueOf(fromId),
                    null);
            database.update("tqb_list", values,
                    TqbContract._ID + "=" + String.valueOf(toId),
                    null);
            database.update("tqb_list", values1,
                    TqbContract._ID + "=" + String.valueOf(-1),
                    null);
        }

        notifyItemMoved(from,to);
    }

    private void deleteItem(final RecyclerView.ViewHolder vh, final RecyclerView recyclerView) {
        // The position is read when the swipe is reported, and undo puts the entry back at this
        // same index.
        final int position = vh.getAdapterPosition();
        final FlagEntry removed = items.get(position);
        Snackbar snackbar = Snackbar.make(recyclerView,
                items.get(position).getName()+" " +MyApp.getContext().getString(R.string.deleted),
                10000);
        snackbar.setAction(MyApp.getContext().getString(R.string.undo),
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Undo restores only the in-memory list. The table row still exists, because a
                    // tap on the action closes the bar with DISMISS_EVENT_ACTION, which the delete
                    // check skips.
                    items.add(position, removed);
                    notifyItemInserted(position);
                    recyclerView.scrollToPosition(position);
                }
            }
        );
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);
                // Timeout, swipe, being replaced by a newer Snackbar (CONSECUTIVE) and a
                // dismissSnackbar call all commit the delete.
                if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT
                        || event == Snackbar.Callback.DISMISS_EVENT_SWIPE
                        || event == Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE
                        || event == Snackbar.Callback.DISMISS_EVENT_MANUAL) {
                    //Remove item from database
                    int id = removed.getId();
                    database.delete("tqb_list",
                            TqbContract._ID + "=" + id, null);
                }
            }
        });
        undoSnackbar = snackbar;
        undoSnackbar.show();
        // The list entry is removed after the Snackbar is shown, and the captured removed
        // reference keeps the entry for undo and for its id.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void removeItem(RecyclerView.ViewHolder vh, RecyclerView recyclerView) {
        deleteItem(vh, recyclerView);
    }

    /**
     * Empty hook that is passed the tapped row's id, for subclasses to override.
     */
    protected void onItemClick(int id) {
    }
}
