/*
 * Caches the name text, flags text and drag handle of an ordinary list row, looked up once when
 * the row is inflated so that later binds can reuse them.
 */
package com.software.backcasey.tqbwidget;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    TextView flagsView;
    CustomImageView reorderHandle;

    public ItemViewHolder(View view) {
        super(view);
        this.titleView = view.findViewById(R.id.tv_name);
        this.flagsView = view.findViewById(R.id.tv_flags);
        this.reorderHandle = view.findViewById(R.id.imageview_reorder);
    }
}
