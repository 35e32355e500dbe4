/*
 * Robolectric tests that place the daily panchang widget and the month widget through the shadow
 * AppWidgetManager. They read the views each provider last set and compare them with
 * PanchangCalculator output for the same date. Clock broadcasts, button taps and a resize are
 * sent, and Host.deliverBroadcasts runs them before the views are read again. The month grid's
 * RemoteViewsFactory is built straight from MonthWidgetService, and its cells are applied into
 * real views to check each day's text and background. Expected values are worked out from the
 * current Calendar, so the tests follow whatever date they run on.
 */
package com.custom.hinduwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.custom.hinduwidget.Host.deliverBroadcasts;
import static com.custom.hinduwidget.Host.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViewsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * W1 and W2: both widgets placed through Robolectric's AppWidgetManager, as the home screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Context for preferences, broadcasts and started-activity checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    /**
     * The shadow creates widgets as the home screen would and returns the view each provider last
     * pushed.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(manager);

    /**
     * Gives the resource id the background drawable was inflated from, so tests compare drawable
     * resources instead of pixels.
     */
    static int backgroundRes(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void dailyWidgetShowsTodaysPanchangAndOpensTheApp() {
        // createWidget runs the provider's update, so the view already holds today's panchang.
        int id = widgets.createWidget(DailyPanchangWidgetProvider.class, R.layout.widget_daily_panchang);
        View view = widgets.getViewFor(id);
        Calendar now = Calendar.getInstance();
        // Pune's latitude and longitude, matching the "Pune" badge asserted below.
        PanchangCalculator.DayPanchang day = PanchangCalculator.calculatePanchang(now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), 18.5204, 73.8567);

        // Date in "d MMM yyyy" with US month abbreviations, then " • " and the weekday name.
        assertEquals(new SimpleDateFormat("d MMM yyyy", Locale.US).format(now.getTime()) + " • " + day.vaarName,
                text(view, R.id.widget_panchang_date_vaar));
        // Only the start is checked, so text after the tithi name does not affect the test.
        assertTrue(text(view, R.id.widget_panchang_tithi).startsWith(day.hinduMonth + " " + day.paksha + " " + day.tithiName));
        assertEquals(day.nakshatra + " • " + day.chandraRashiFull, text(view, R.id.widget_panchang_nakshatra));
        assertEquals("🌅 " + day.sunriseStr + " • 🌇 " + day.sunsetStr, text(view, R.id.widget_panchang_sun_timings));
        assertEquals("Pune", text(view, R.id.widget_panchang_city_badge));
        // Illumination is rounded to a whole number, e.g. 42.6 shows as "43% Illum.".
        assertEquals(Math.round(day.moonIlluminationPercent) + "% Illum.", text(view, R.id.widget_panchang_moon_pct));
        ImageView moon = view.findViewById(R.id.widget_panchang_moon);
        assertEquals(day.moonDrawableResId, shadowOf(moon.getDrawable()).getCreatedFromResId());

        // The click fires the root's pending intent, and Robolectric records the activity it
        // starts.
        view.findViewById(R.id.widget_panchang_root).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void clockBroadcastsRedrawEveryPlacedWidget() throws Exception {
        int first = widgets.createWidget(DailyPanchangWidgetProvider.class, R.layout.widget_daily_panchang);
        int second = widgets.createWidget(DailyPanchangWidgetProvider.class, R.layout.widget_daily_panchang);
        int month = widgets.createWidget(MonthWidgetProvider.class, R.layout.widget_month);
        CityManager.saveSelectedCity(app, CityManager.searchCities("London", 1).get(0));
        // Writes the month offset straight into preferences, moving the month widget three months
        // ahead.
        app.getSharedPreferences("widget_prefs", 0).edit().putInt("offset_" + month, 3).commit();

        for (String action : new String[]{Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
            // The parity of the action string's length picks London or Dubai, so the city can
            // change between broadcasts and a badge that was not redrawn would fail.
            CityManager.saveSelectedCity(app, CityManager.searchCities(action.length() % 2 == 0 ? "London" : "Dubai", 1).get(0));
            String expected = CityManager.getSelectedCity(app).name;
            app.sendBroadcast(new Intent(action));
            // Runs the queued broadcast so both providers redraw before their views are read.
            deliverBroadcasts(app);
            assertEquals(expected, text(widgets.getViewFor(first), R.id.widget_panchang_city_badge));
            assertEquals(expected, text(widgets.getViewFor(second), R.id.widget_panchang_city_badge));
        }
        // The month widget redraws too, and keeps the month it was moved to.
        Calendar shown = Calendar.getInstance();
        shown.set(Calendar.DAY_OF_MONTH, 1);
        // Three months ahead, matching the stored offset of 3.
        shown.add(Calendar.MONTH, 3);
        assertEquals(monthTitle(shown), text(widgets.getViewFor(month), R.id.widget_month_title));
    }

    /**
     * Full month name and year in US locale, uppercased to match the widget title.
     */
    static String monthTitle(Calendar cal) {
        return new SimpleDateFormat("MMMM yyyy", Locale.US).format(cal.getTime()).toUpperCase(Locale.US);
    }

    @Test
    public void monthWidgetMovesWithPrevNextAndToday() throws Exception {
        int id = widgets.createWidget(MonthWidgetProvider.class, R.layout.widget_month);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        View view = widgets.getViewFor(id);
        assertEquals(monthTitle(cal), text(view, R.id.widget_month_title));
        // The current month's banner starts with "TODAY: ".
        assertTrue(text(view, R.id.widget_today_banner).startsWith("TODAY: "));
        assertTrue(text(view, R.id.widget_hindu_month).contains(" (Amanta) • Vikram Samvat "));

        tap(id, R.id.btn_next_month);
        cal.add(Calendar.MONTH, 1);
        assertEquals(monthTitle(cal), text(widgets.getViewFor(id), R.id.widget_month_title));
        String banner = text(widgets.getViewFor(id), R.id.widget_today_banner);
        // Away from the current month, the banner lists festivals or falls back to the Vikram
        // Samvat line.
        assertTrue(banner, banner.startsWith("Festivals: ") || banner.startsWith("Vikram Samvat "));

        tap(id, R.id.btn_prev_month);
        tap(id, R.id.btn_prev_month);
        // Two steps back from one month ahead ends one month before the current month.
        cal.add(Calendar.MONTH, -2);
        assertEquals(monthTitle(cal), text(widgets.getViewFor(id), R.id.widget_month_title));

        tap(id, R.id.widget_month_title);
        // Tapping the title returns to the current month, which from one month back is one step
        // forward.
        cal.add(Calendar.MONTH, 1);
        assertEquals(monthTitle(cal), text(widgets.getViewFor(id), R.id.widget_month_title));
    }

    private void tap(int widgetId, int viewId) throws Exception {
        // The click sends the button's pending broadcast, and the delivery makes the provider
        // handle it before the next read.
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        deliverBroadcasts(app);
    }

    private RemoteViewsService.RemoteViewsFactory factory(int widgetId) {
        // The factory is built as the launcher builds it: a service intent carrying the widget id,
        // then onCreate before use.
        Intent intent = new Intent(app, MonthWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(MonthWidgetService.class).onGetViewFactory(intent);
        factory.onCreate();
        return factory;
    }

    @Test
    public void gridCellsCarryTheDayAndATapOpensTheAppOnIt() {
        int id = widgets.createWidget(MonthWidgetProvider.class, R.layout.widget_month);
        RemoteViewsService.RemoteViewsFactory factory = factory(id);
        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK is 1 for Sunday, so this counts the empty cells before day 1 in a
        // Sunday-first grid; a month starting on Wednesday (4) has 3.
        int blanks = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(0, factory.getCount() % 7);
        // The count is the smallest multiple of 7 that fits blanks plus days: 3 blanks and 31 days
        // make 34, padded to 35.
        assertTrue(factory.getCount() >= blanks + days && factory.getCount() < blanks + days + 7);

        GridView grid = widgets.getViewFor(id).findViewById(R.id.calendar_grid);
        for (int pos = 0; pos < factory.getCount(); pos++) {
            // Inflates the cell's RemoteViews with the grid as parent, as the launcher would.
            View cell = factory.getViewAt(pos).apply(app, grid);
            // Position equal to blanks is day 1; positions before it or past the month's last day
            // are padding.
            int day = pos - blanks + 1;
            if (day < 1 || day > days) {
                assertEquals("", text(cell, R.id.cell_day));
                assertEquals(View.INVISIBLE, cell.findViewById(R.id.cell_moon).getVisibility());
                assertEquals(R.drawable.cell_transparent, backgroundRes(cell));
                continue;
            }
            // The expected panchang for every cell uses latitude 20.0 and longitude 78.0.
            PanchangCalculator.DayPanchang p = PanchangCalculator.calculatePanchang(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, day, 20.0, 78.0);
            assertEquals(String.valueOf(day), text(cell, R.id.cell_day));
            assertEquals(String.valueOf(p.tithiIndex), text(cell, R.id.cell_tithi));
            assertEquals(p.getShortMonthName(), text(cell, R.id.cell_month));
            assertEquals(p.hasFestival() ? p.getShortOccasion() : p.chandraRashi, text(cell, R.id.cell_extra_tag));
            // Today wins over all else; otherwise tithi 15 is Purnima, 30 is Amavasya, below 15 is
            // Shukla and the rest are Krishna.
            int expected = day == today ? R.drawable.today_highlight : p.tithiIndex == 15 ? R.drawable.cell_purnima
                    : p.tithiIndex == 30 ? R.drawable.cell_amavasya : p.tithiIndex < 15 ? R.drawable.cell_shukla : R.drawable.cell_krishna;
            assertEquals("day " + day, expected, backgroundRes(cell));
        }

        // A tap sends the grid's template with the cell's extras.
        Host.bindGrid(app, grid, factory);
        // Position blanks + 4 is day 5, the day asserted below.
        grid.performItemClick(grid.getChildAt(blanks + 4), blanks + 4, blanks + 4);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(cal.get(Calendar.YEAR), started.getIntExtra("year", 0));
        assertEquals(cal.get(Calendar.MONTH) + 1, started.getIntExtra("month", 0));
        assertEquals(5, started.getIntExtra("day", 0));
    }

    @Test
    public void resizeIsStoredAndSizesTheCells() throws Exception {
        int id = widgets.createWidget(MonthWidgetProvider.class, R.layout.widget_month);
        RemoteViewsService.RemoteViewsFactory factory = factory(id);
        // The cell height guide at the default size, measured before the resize.
        int before = factory.getViewAt(0).apply(app, new FrameLayout(app)).findViewById(R.id.cell_height_guide).getLayoutParams().height;

        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 320);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 320);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 480);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 480);
        // The options are set on the manager and then broadcast straight to MonthWidgetProvider,
        // as a launcher does after a resize.
        manager.updateAppWidgetOptions(id, options);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setComponent(new ComponentName(app, MonthWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        deliverBroadcasts(app);
        assertEquals(480, app.getSharedPreferences("widget_prefs", 0).getInt("widget_height_" + id, 0));
        assertEquals(320, app.getSharedPreferences("widget_prefs", 0).getInt("widget_width_" + id, 0));

        // Makes the factory read the stored size again, so a 480-high widget must give taller
        // cells than before.
        factory.onDataSetChanged();
        int after = factory.getViewAt(0).apply(app, new FrameLayout(app)).findViewById(R.id.cell_height_guide).getLayoutParams().height;
        assertTrue(before + " -> " + after, after > before);
    }
}
