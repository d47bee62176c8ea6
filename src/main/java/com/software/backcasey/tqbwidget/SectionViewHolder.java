/*
 * Caches a section header row's label and drag handle, so the adapter can set header text and
 * start drags without looking the views up again.
 */
package com.software.backcasey.tqbwidget;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class SectionViewHolder extends RecyclerView.ViewHolder {
    TextView headerLabel;
    CustomImageView reorderHandle;

    public SectionViewHolder(View view) {
        super(view);
        this.headerLabel = view.findViewById(R.id.textview_section_header);
        this.reorderHandle = view.findViewById(R.id.imageview_reorder2);
    }
}
