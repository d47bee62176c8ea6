/*
 * A plain AppCompatImageView subclass that adds no behaviour, with only the context-and-attributes
 * constructor that layout inflation calls.
 */
package com.software.backcasey.tqbwidget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The rows' drag handle, as the list layouts name it.
 */
public class CustomImageView extends AppCompatImageView
{
    public CustomImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
