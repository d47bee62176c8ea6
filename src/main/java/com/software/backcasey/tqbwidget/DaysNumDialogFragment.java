/*
 * Edits the integer preference "DAYS_NUM" through a seek bar. The bar's position plus two is shown
 * in a text label, and OK parses that label and writes the value to the default shared
 * preferences. Because the saved value is read back from the label, the label must always hold a
 * plain integer. Cancel dismisses without writing anything.
 */
package com.software.backcasey.tqbwidget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class DaysNumDialogFragment extends DialogFragment
{
    /**
     * Set in onCreateDialog and read again later by the OK handler.
     */
    private SharedPreferences preferences;

    public static DaysNumDialogFragment newInstance()
    {
        return new DaysNumDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Context context = getActivity();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to 2 when nothing has been saved, which puts the seek bar at position 0.
        int defaultVal = preferences.getInt("DAYS_NUM", 2);
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_daysnum, null);
        final TextView v = content.findViewById(R.id.numValue);
        final SeekBar s = content.findViewById(R.id.numBar);
        // the seek bar starts at 2 days
        s.setProgress(defaultVal - 2);
        // The label is filled directly instead of waiting for a progress callback. For example, a
        // stored 5 sets progress 3 and the label "5".
        v.setText(String.valueOf(defaultVal));
        s.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Turns the bar position back into days: progress 0 shows 2, and progress 3 shows
                // 5.
                v.setText(String.valueOf(progress + 2));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.Theme_MaterialComponents_DayNight_Dialog_Alert);
        builder.setView(content)
                .setTitle(context.getString(R.string.days_num_dialog))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                // Reads the label, not the seek bar, so the value written is whatever the +2
                // mapping last showed.
                int value = Integer.parseInt(v.getText().toString());
                preferences.edit().putInt("DAYS_NUM", value).apply();
                dismiss();
            }
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });
        return builder.create();
    }
}
