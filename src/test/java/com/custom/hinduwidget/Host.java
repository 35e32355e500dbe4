package com.custom.hinduwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * What the home screen and Android do that Robolectric leaves out here: broadcasts reach the
 * manifest's receivers, the grid gets its cells from the widget's factory, and the clock can be set.
 */
final class Host {
    private Host() {}

    /**
     * Hands each sent broadcast to the receivers that the manifest declares for it, a new
     * instance each time.
     */
    static void deliverBroadcasts(Application app) throws Exception {
        List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        shadowOf(app).clearBroadcastIntents();
        for (Intent intent : sent) {
            for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The home screen's adapter: each cell from the factory, marked as a collection item and
     * wrapped in a frame, as Android's RemoteViewsAdapter does.
     */
    static void bindGrid(Application app, GridView grid, RemoteViewsService.RemoteViewsFactory factory) {
        grid.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return factory.getCount(); }
            @Override public Object getItem(int position) { return null; }
            @Override public long getItemId(int position) { return position; }
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews item = factory.getViewAt(position);
                item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                FrameLayout frame = new FrameLayout(app);
                frame.addView(item.apply(app, frame));
                return frame;
            }
        });
        grid.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 700, 2000);
    }

    /**
     * The app reads the device clock through Calendar.getInstance(); a default time zone whose
     * offset puts this moment at h:m:s sets that clock. Undone by resetClock.
     */
    static void setClock(int h, int m, int s) {
        if (savedZone == null) savedZone = TimeZone.getDefault();
        long day = 24 * 3600 * 1000L;
        long offset = Math.floorMod((h * 3600 + m * 60 + s) * 1000L - System.currentTimeMillis() % day, day);
        if (offset >= day / 2) offset -= day;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Clock"));
    }

    private static TimeZone savedZone;

    static void resetClock() {
        if (savedZone != null) TimeZone.setDefault(savedZone);
        savedZone = null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
