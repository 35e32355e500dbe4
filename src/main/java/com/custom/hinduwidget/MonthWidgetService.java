/*
 * Supplies the calendar grid's row factory, passing the application context and the widget's bind
 * intent.
 */
package com.custom.hinduwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class MonthWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new MonthGridRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
