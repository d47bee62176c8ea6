/*
 * Prints the main screen and a freshly added widget as text on standard output, so the app can be
 * looked at without a device. The launcher activity is taken from the package's launch intent
 * instead of being named, then cast to MainActivity. The widget's list rows come from
 * MyWidgetRemoteViewsService's factory, which gets onCreate and onDataSetChanged in the order a
 * host calls them before its rows are read.
 */
package com.software.backcasey.tqbwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.software.backcasey.tqbwidget.appWidget.MyWidgetRemoteViewsService;
import com.software.backcasey.tqbwidget.appWidget.TQBAppWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as the launcher would, prints the rows of the main screen, then
 * adds one home-screen widget and prints its title and rows. Run by name: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        System.out.println("== " + activity.getTitle());
        // getChildCount counts only the rows laid out on screen, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++)
            System.out.println(texts(list.getChildAt(i)));

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Creating the widget through the shadow manager runs the provider's update, which fills
        // in the title that is printed next.
        int widgetId = shadowOf(manager).createWidget(TQBAppWidgetProvider.class, R.layout.layout_widget);
        View widget = shadowOf(manager).getViewFor(widgetId);
        System.out.println("== widget: " + texts(widget.findViewById(R.id.widgetTitleLabel)));
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(MyWidgetRemoteViewsService.class)
                .onGetViewFactory(new Intent(context, MyWidgetRemoteViewsService.class));
        rows.onCreate();
        rows.onDataSetChanged();
        // Each RemoteViews is applied into a throwaway FrameLayout parent so that its texts can be
        // read.
        for (int i = 0; i < rows.getCount(); i++)
            System.out.println(texts(rows.getViewAt(i).apply(context, new FrameLayout(context))));
    }

    private static String texts(View view)
    {
        // A TextView gives its own text; a group joins the non-empty texts of its descendants with
        // " | " in child order, so one row prints as one line; any other view gives an empty
        // string.
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder line = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty())
                line.append(line.length() > 0 ? " | " : "").append(text);
        }
        return line.toString();
    }
}
