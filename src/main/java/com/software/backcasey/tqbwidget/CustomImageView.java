package com.software.backcasey.tqbwidget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The rows' drag handle. The adapter's touch listeners call performClick on ACTION_UP.
 */
public class CustomImageView extends AppCompatImageView
{
    public CustomImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean performClick()
    {
        return super.performClick();
    }
}
