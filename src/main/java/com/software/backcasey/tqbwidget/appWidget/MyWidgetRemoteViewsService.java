/*
 * Hands the widget's list a WidgetRemoteViewsFactory, built on the application context, which
 * supplies the rows for each day.
 */
package com.software.backcasey.tqbwidget.appWidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class MyWidgetRemoteViewsService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetRemoteViewsFactory(getApplicationContext(), intent);
    }
}
