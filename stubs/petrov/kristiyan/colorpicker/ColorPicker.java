/*
 * Stand-in for the colour picker library (petrov.kristiyan:colorpicker-library), which no registry
 * here serves. It has only the members that SettingActivity calls: a dialog of the given colour
 * swatches in the given number of columns, with the default colour marked. A tap reports the
 * swatch's position and colour and closes the dialog; cancelling reports onCancel.
 */
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ColorPicker
{
    public interface OnFastChooseColorListener
    {
        void setOnFastChooseColorListener(int position, int color);

        void onCancel();
    }

    private final Activity activity;
    private OnFastChooseColorListener listener;
    /**
     * Starts empty in this stub, so show() without setColors opens a dialog with no swatches,
     * unlike the library, which falls back to its own default palette.
     */
    private ArrayList<String> colors = new ArrayList<>();
    private int columns = 5;
    private int defaultColor;

    public ColorPicker(Activity activity)
    {
        this.activity = activity;
    }

    public ColorPicker setOnFastChooseColorListener(OnFastChooseColorListener listener)
    {
        this.listener = listener;
        return this;
    }

    public ColorPicker setDefaultColorButton(int color)
    {
        defaultColor = color;
        return this;
    }

    public ColorPicker setColors(ArrayList<String> colors)
    {
        this.colors = colors;
        return this;
    }

    public ColorPicker setColumns(int columns)
    {
        this.columns = columns;
        return this;
    }

    public void show()
    {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(columns);
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < colors.size(); i++) {
            final int position = i;
            final int color = Color.parseColor(colors.get(i));
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(color);
            TextView button = new TextView(activity);
            button.setBackground(swatch);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(Color.WHITE);
            if (color == defaultColor)
                button.setText("\u2713");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.setOnFastChooseColorListener(position, color);
                    dialog.dismiss();
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            grid.addView(button, params);
        }
        dialog.setView(grid);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onCancel();
            }
        });
        dialog.show();
    }
}
