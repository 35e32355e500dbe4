/*
 * Drives a home-screen month calendar widget whose month is chosen by a per-widget offset from the
 * current month, stored as "offset_<id>" in shared preferences. Taps on the prev, next and header
 * views send broadcasts back to onReceive, which changes the offset and calls updateAppWidget;
 * clock, date and time-zone broadcasts also lead to updateAppWidget. updateAppWidget rebuilds the
 * whole RemoteViews each time. It refreshes the stored widget size, builds header and banner text
 * from PanchangCalculator, and binds the day grid to MonthWidgetService. It passes the size and
 * offset to that service as extras and encodes them in the intent's data URI.
 */
package com.custom.hinduwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SizeF;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MonthWidgetProvider extends AppWidgetProvider {

    /**
     * These action strings are sent only by the PendingIntents built in updateAppWidget and are
     * matched in onReceive. Each action steps the stored month offset or resets it to zero.
     */
    public static final String ACTION_PREV_MONTH = "com.custom.hinduwidget.ACTION_PREV_MONTH";
    public static final String ACTION_NEXT_MONTH = "com.custom.hinduwidget.ACTION_NEXT_MONTH";
    public static final String ACTION_TODAY = "com.custom.hinduwidget.ACTION_TODAY";
    /**
     * One preferences file holds three keys per widget: "offset_<id>", "widget_height_<id>" and
     * "widget_width_<id>".
     */
    private static final String PREFS_NAME = "widget_prefs";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, 
            int appWidgetId, Bundle newOptions) {
        // Storing the new options before the redraw means the redraw uses this size change.
        // updateAppWidget then derives the size again from the manager's current options.
        saveWidgetDimensions(context, appWidgetId, newOptions);
        updateAppWidget(context, appWidgetManager, appWidgetId);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Reduces the host's min/max size options to one width and height and stores them per widget
     * id. On API 31+ the reported size list can override those values. A null bundle stores
     * nothing.
     */
    public static void saveWidgetDimensions(Context context, int appWidgetId, Bundle options) {
        if (options == null) return;
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0);
        int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 0);
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0);
        int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0);

        int orientation = context.getResources().getConfiguration().orientation;
        int effectiveMinWidth, effectiveMinHeight;

        // In landscape, height comes from the min and width from the max; portrait does the
        // reverse. A zero value falls back to its partner; for example, in portrait with minW 250,
        // maxW 320, minH 200 and maxH 400, the result is 250 wide by 400 high.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            effectiveMinHeight = (minHeight > 0) ? minHeight : maxHeight;
            effectiveMinWidth = (maxWidth > 0) ? maxWidth : minWidth;
        } else {
            effectiveMinHeight = (maxHeight > 0) ? maxHeight : minHeight;
            effectiveMinWidth = (minWidth > 0) ? minWidth : maxWidth;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                // Casts are unchecked. Any failure while reading or casting the list is swallowed,
                // and the orientation-based values are kept.
                List sizes = options.getParcelableArrayList(AppWidgetManager.OPTION_APPWIDGET_SIZES);
                if (sizes != null && !sizes.isEmpty()) {
                    SizeF bestSize = (SizeF) sizes.get(0);
                    for (SizeF size : (List<SizeF>) sizes) {
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // Portrait keeps the entry whose width is closest to the chosen width,
                            // so with a target of 250, widths 240 and 300 give 240. The strict "<"
                            // lets ties keep the earlier entry.
                            if (size.getHeight() > 0 && Math.abs(size.getWidth() - effectiveMinWidth) < Math.abs(bestSize.getWidth() - effectiveMinWidth)) {
                                bestSize = size;
                            }
                        } else {
                            if (size.getWidth() > 0 && Math.abs(size.getHeight() - effectiveMinHeight) < Math.abs(bestSize.getHeight() - effectiveMinHeight)) {
                                bestSize = size;
                            }
                        }
                    }
                    // The first list entry is the starting candidate even if it has a zero side.
                    // This check keeps such an entry from overwriting the derived size.
                    if (bestSize.getHeight() > 0 && bestSize.getWidth() > 0) {
                        effectiveMinHeight = (int) bestSize.getHeight();
                        effectiveMinWidth = (int) bestSize.getWidth();
                    }
                }
            } catch (Exception e) {}
        }

        Log.i("CustomHinduWidget", "saveWidgetDimensions id=" + appWidgetId + " minW=" + minWidth + " maxW=" + maxWidth + " minH=" + minHeight + " maxH=" + maxHeight + " finalW=" + effectiveMinWidth + " finalH=" + effectiveMinHeight);

        // When both values are zero nothing is written, so earlier stored sizes, or the read
        // defaults in updateAppWidget, stay in effect. commit writes synchronously before
        // returning.
        if (effectiveMinHeight > 0 || effectiveMinWidth > 0) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putInt("widget_height_" + appWidgetId, effectiveMinHeight)
                    .putInt("widget_width_" + appWidgetId, effectiveMinWidth)
                    .commit();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        if (ACTION_PREV_MONTH.equals(action) || ACTION_NEXT_MONTH.equals(action) || ACTION_TODAY.equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MonthWidgetProvider.class));

            for (int widgetId : widgetIds) {
                // An intent without a widget id changes the offset of every installed widget of
                // this provider.
                if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID || widgetId == appWidgetId) {
                    int offset = prefs.getInt("offset_" + widgetId, 0);

                    if (ACTION_PREV_MONTH.equals(action)) {
                        offset--;
                    } else if (ACTION_NEXT_MONTH.equals(action)) {
                        offset++;
                    } else {
                        offset = 0; // Reset to the current month
                    }
                    // The offset has no bounds; repeated taps move it as far forward or back as
                    // Calendar.add allows.
                    prefs.edit().putInt("offset_" + widgetId, offset).apply();
                }
                // This update runs for every installed widget, including those whose offset was
                // not changed by this intent.
                updateAppWidget(context, appWidgetManager, widgetId);
            }
        } else if (Intent.ACTION_DATE_CHANGED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MonthWidgetProvider.class));
            for (int widgetId : widgetIds) {
                updateAppWidget(context, appWidgetManager, widgetId);
            }
        }
        // The base class still dispatches the standard widget broadcasts to onUpdate,
        // onAppWidgetOptionsChanged and the other callbacks.
        super.onReceive(context, intent);
    }

    /**
     * Builds and pushes the full widget view for one id. It reads the offset, refreshes the stored
     * size, computes the month and its texts, wires the grid adapter and click intents, and then
     * tells the grid to reload.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int offset = prefs.getInt("offset_" + appWidgetId, 0);

        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        // The size is saved again from the manager's options on every update, so redraws triggered
        // by taps or clock changes also pick up size changes.
        saveWidgetDimensions(context, appWidgetId, options);

        Calendar cal = Calendar.getInstance();
        // Pinning the date to day 1 before adding months keeps the result inside the target month,
        // whatever today's day number is.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        if (offset != 0) {
            cal.add(Calendar.MONTH, offset);
        }

        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
        // The US locale with uppercase gives an English full month name followed by a four-digit
        // year, whatever the device language.
        String monthName = monthFormat.format(cal.getTime()).toUpperCase(Locale.US);

        int year = cal.get(Calendar.YEAR);
        int realMonth = cal.get(Calendar.MONTH) + 1;
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Day 15 of the shown month supplies the month-wide header line: Hindu month, Vikram
        // Samvat and the Surya value.
        PanchangCalculator.DayPanchang midMonthPanchang = PanchangCalculator.calculatePanchang(year, realMonth, 15, 20.0, 78.0);
        String samvatLine = midMonthPanchang.hinduMonth + " (Amanta) • Vikram Samvat " + midMonthPanchang.vikramSamvat + " • Surya: " + midMonthPanchang.suryaRashi;

        String todayString;
        // Offset 0 shows today's details from a fresh calendar. Any other offset lists that
        // month's festivals instead.
        if (offset == 0) {
            Calendar todayCal = Calendar.getInstance();
            int todayYear = todayCal.get(Calendar.YEAR);
            int todayMonth = todayCal.get(Calendar.MONTH) + 1;
            int todayDay = todayCal.get(Calendar.DAY_OF_MONTH);
            PanchangCalculator.DayPanchang todayPanchang = PanchangCalculator.calculatePanchang(todayYear, todayMonth, todayDay, 20.0, 78.0);
            StringBuilder todayBuilder = new StringBuilder();
            todayBuilder.append("TODAY: ").append(todayPanchang.paksha).append(" ").append(todayPanchang.tithiName);
            todayBuilder.append(" • ").append(todayPanchang.nakshatra).append(" Nakshatra");
            todayBuilder.append(" • ").append(todayPanchang.chandraRashi).append(" Rashi");
            if (todayPanchang.hasFestival()) todayBuilder.append(" • ").append(todayPanchang.specialOccasion);
            todayString = todayBuilder.toString();
        } else {
            // Every day of the shown month is calculated. The LinkedHashSet keeps the entries in
            // day order, each tagged with its day number.
            Set<String> festivalsSet = new LinkedHashSet<>();
            for (int d = 1; d <= daysInMonth; d++) {
                PanchangCalculator.DayPanchang p = PanchangCalculator.calculatePanchang(year, realMonth, d, 20.0, 78.0);
                if (p.hasFestival()) {
                    festivalsSet.add(p.specialOccasion + " (" + d + ")");
                }
            }
            if (!festivalsSet.isEmpty()) {
                todayString = "Festivals: " + String.join(" • ", festivalsSet);
            } else {
                // A month with no festivals falls back to the Vikram and Saka samvat years from
                // the day-15 result.
                todayString = "Vikram Samvat " + midMonthPanchang.vikramSamvat + " • Saka " + midMonthPanchang.sakaSamvat;
            }
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_month);
        views.setTextViewText(R.id.widget_month_title, monthName);
        views.setTextViewText(R.id.widget_hindu_month, samvatLine);
        views.setTextViewText(R.id.widget_today_banner, todayString);

        // 290 and 330 are used until saveWidgetDimensions has stored a nonzero size for this id.
        int widgetHeight = prefs.getInt("widget_height_" + appWidgetId, 290);
        int widgetWidth = prefs.getInt("widget_width_" + appWidgetId, 330);

        // 1. Calendar grid
        Intent intent = new Intent(context, MonthWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("widget_height", widgetHeight);
        intent.putExtra("widget_width", widgetWidth);
        intent.putExtra("month_offset", offset);
        // Intents that differ only in extras compare as equal. Encoding the id, size and offset in
        // the data URI makes each combination a distinct intent, so the host binds a fresh adapter
        // rather than reusing a cached one.
        intent.setData(Uri.parse("customhinduwidget://widget/grid/" + appWidgetId + "/" + widgetHeight + "/" + widgetWidth + "/" + offset));
        views.setRemoteAdapter(R.id.calendar_grid, intent);

        // The mutable flag is used only for the grid's click template, whose per-cell fill-in
        // intents must be merged into it on API 31+.
        int mutableFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_MUTABLE : 0;

        // 2. Prev Button
        Intent prevIntent = new Intent(context, MonthWidgetProvider.class);
        prevIntent.setAction(ACTION_PREV_MONTH);
        prevIntent.setData(Uri.parse("customhinduwidget://widget/prev/" + appWidgetId));
        prevIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Request codes 10*id+1, +2 and +3 keep the prev, next and today intents distinct per
        // widget. The per-id data URI also separates them.
        PendingIntent prevPI = PendingIntent.getBroadcast(context, 10 * appWidgetId + 1, prevIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btn_prev_month, prevPI);

        // 3. Next Button
        Intent nextIntent = new Intent(context, MonthWidgetProvider.class);
        nextIntent.setAction(ACTION_NEXT_MONTH);
        nextIntent.setData(Uri.parse("customhinduwidget://widget/next/" + appWidgetId));
        nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent nextPI = PendingIntent.getBroadcast(context, 10 * appWidgetId + 2, nextIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.btn_next_month, nextPI);

        // 4. Today Button/Header
        Intent todayIntent = new Intent(context, MonthWidgetProvider.class);
        todayIntent.setAction(ACTION_TODAY);
        todayIntent.setData(Uri.parse("customhinduwidget://widget/today/" + appWidgetId));
        todayIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent todayPI = PendingIntent.getBroadcast(context, 10 * appWidgetId + 3, todayIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The header container, title, Hindu-month line and banner all share the
        // reset-to-current-month intent.
        views.setOnClickPendingIntent(R.id.header_title_container, todayPI);
        views.setOnClickPendingIntent(R.id.widget_month_title, todayPI);
        views.setOnClickPendingIntent(R.id.widget_hindu_month, todayPI);
        views.setOnClickPendingIntent(R.id.widget_today_banner, todayPI);

        // 5. Open App intent Template
        Intent activityIntent = new Intent(context, MainActivity.class);
        // The template is keyed by the widget id, so each widget's grid gets its own activity
        // PendingIntent.
        PendingIntent activityPI = PendingIntent.getActivity(context, appWidgetId, activityIntent, mutableFlag | PendingIntent.FLAG_UPDATE_CURRENT);
        views.setPendingIntentTemplate(R.id.calendar_grid, activityPI);

        appWidgetManager.updateAppWidget(appWidgetId, views);
        // This makes the grid's factory reload its rows, because a new month or size may leave the
        // adapter intent itself unchanged.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.calendar_grid);
    }
}
