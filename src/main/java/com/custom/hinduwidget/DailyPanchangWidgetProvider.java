/*
 * Home-screen widget that shows today's panchang for the user's saved city. Each refresh reads the
 * city from CityManager and computes the day with PanchangCalculator, using the device's current
 * date and the city's coordinates. It then fills a RemoteViews layout and pushes it to the
 * AppWidgetManager. Refreshes come from the system's periodic onUpdate, and from onReceive when
 * the date, time or time zone changes.
 */
package com.custom.hinduwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DailyPanchangWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Public and static so other code can refresh one widget without a provider instance. The date
     * comes from Calendar.getInstance(), which uses the device's default time zone rather than the
     * city's timezone field.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        CityManager.City city = CityManager.getSelectedCity(context);
        Calendar cal = Calendar.getInstance();

        // Calendar months run from 0 to 11, hence the +1 to give 1 to 12.
        PanchangCalculator.DayPanchang day = PanchangCalculator.calculatePanchang(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH),
                city.latitude,
                city.longitude
        );

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_daily_panchang);

        // Header text
        String dateText = new SimpleDateFormat("d MMM yyyy", Locale.US).format(cal.getTime());
        // The date is formatted with Locale.US, so the month abbreviation stays in English
        // whatever the device language is.
        views.setTextViewText(R.id.widget_panchang_date_vaar, dateText + " • " + day.vaarName);

        // Details
        String tithiTxt = day.hinduMonth + " " + day.paksha + " " + day.tithiName;
        // The occasion name is appended in parentheses only when hasFestival() reports one.
        if (day.hasFestival()) {
            tithiTxt += " (" + day.specialOccasion + ")";
        }
        views.setTextViewText(R.id.widget_panchang_tithi, tithiTxt);
        
        views.setTextViewText(R.id.widget_panchang_nakshatra, day.nakshatra + " • " + day.chandraRashiFull);
        views.setTextViewText(R.id.widget_panchang_sun_timings, "🌅 " + day.sunriseStr + " • 🌇 " + day.sunsetStr);
        views.setTextViewText(R.id.widget_panchang_city_badge, city.name);
        
        // Live Moon Illumination
        views.setImageViewResource(R.id.widget_panchang_moon, day.moonDrawableResId);
        // Rounds to the nearest whole percent; for example, 49.6 shows as "50% Illum.".
        views.setTextViewText(R.id.widget_panchang_moon_pct, Math.round(day.moonIlluminationPercent) + "% Illum.");

        // Open main app onClick
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every widget instance shares one
        // PendingIntent. FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12
        // and later.
        PendingIntent openPi = PendingIntent.getActivity(
                context,
                0,
                mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        views.setOnClickPendingIntent(R.id.widget_panchang_root, openPi);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive runs first so the standard widget broadcasts still reach onUpdate. The
        // date, time and time zone actions below then refresh every placed instance of this
        // provider.
        super.onReceive(context, intent);
        String action = intent.getAction();
        
        if (Intent.ACTION_DATE_CHANGED.equals(action) || 
            Intent.ACTION_TIMEZONE_CHANGED.equals(action) || 
            Intent.ACTION_TIME_CHANGED.equals(action)) {
            
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, DailyPanchangWidgetProvider.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            
            // When no widget of this provider is placed, there is nothing to redraw.
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                onUpdate(context, appWidgetManager, appWidgetIds);
            }
        }
    }
}
