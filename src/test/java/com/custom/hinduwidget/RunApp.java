/*
 * Prints and pictures the app as users meet it, with no assertions. It creates the daily and month
 * widgets through the AppWidgetManager, prints their texts, lists the month grid from
 * MonthWidgetService's factory and taps the month arrows, delivering the broadcasts so the title
 * follows. Then it starts MainActivity from a launcher intent without date extras, clicks each of
 * the five tabs, and also the hora and South chart toggles, printing visible texts with print and
 * writing a PNG of each with save.
 */
package com.custom.hinduwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its users do, under Robolectric: places both widgets through the
 * AppWidgetManager and prints what they show, the month grid's cells through MonthWidgetService's
 * factory, then starts MainActivity as the launcher does and prints each tab's visible texts.
 * A picture of each widget and tab, and of the hora view and South chart, goes to target/screens/.
 * Run it with
 * mvn test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Relative to the working directory the tests run in.
     */
    private final File screens = new File("target/screens");

    @Test
    public void run() throws Exception {
        screens.mkdirs();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

        int daily = widgets.createWidget(DailyPanchangWidgetProvider.class, R.layout.widget_daily_panchang);
        System.out.println("== Daily panchang widget");
        print(widgets.getViewFor(daily), "");
        save(widgets.getViewFor(daily), 800, 300, "widget_daily_panchang");

        int month = widgets.createWidget(MonthWidgetProvider.class, R.layout.widget_month);
        System.out.println("== Month widget");
        print(widgets.getViewFor(month), "");
        Intent intent = new Intent(app, MonthWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, month);
        // The factory must get onCreate before getCount or getViewAt.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(MonthWidgetService.class).onGetViewFactory(intent);
        factory.onCreate();
        StringBuilder grid = new StringBuilder();
        for (int i = 0; i < factory.getCount(); i++) {
            // Each cell is inflated into a throwaway FrameLayout so its texts can be read.
            View cell = factory.getViewAt(i).apply(app, new FrameLayout(app));
            // Cells are padded to 24 characters and a newline follows every seventh (i % 7 == 6),
            // one week per line.
            grid.append(String.format("%-24s", Host.text(cell, R.id.cell_day) + " " + Host.text(cell, R.id.cell_tithi)
                    + " " + Host.text(cell, R.id.cell_month) + " " + Host.text(cell, R.id.cell_extra_tag)));
            if (i % 7 == 6) grid.append('\n');
        }
        System.out.print(grid);
        View monthView = widgets.getViewFor(month);
        // Fills the widget's grid from the factory so the picture shows the cells.
        Host.bindGrid(app, monthView.findViewById(R.id.calendar_grid), factory);
        save(monthView, 800, 560, "widget_month");
        for (int tap : new int[]{R.id.btn_next_month, R.id.btn_prev_month}) {
            // The view is fetched again on each tap; deliverBroadcasts lets the provider handle
            // the tap before the title is printed.
            widgets.getViewFor(month).findViewById(tap).performClick();
            Host.deliverBroadcasts(app);
            System.out.println("after " + app.getResources().getResourceEntryName(tap) + ": "
                    + Host.text(widgets.getViewFor(month), R.id.widget_month_title));
        }

        // No date extras, so the activity opens on today.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        String[] tabs = {"panchang", "calendar", "choghadiya", "kundali", "more"};
        int[] nav = {R.id.nav_item_panchang, R.id.nav_item_calendar, R.id.nav_item_choghadiya, R.id.nav_item_kundali, R.id.nav_item_more};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(nav[i]).performClick();
            System.out.println("== Tab " + tabs[i]);
            View root = activity.getWindow().getDecorView();
            print(root, "");
            save(root, 1080, 0, "tab_" + tabs[i]);
        }
        // The hora view and the South chart, each behind its toggle.
        for (int[] toggle : new int[][]{{R.id.nav_item_choghadiya, R.id.toggle_btn_hora}, {R.id.nav_item_kundali, R.id.toggle_btn_south_kundali}}) {
            activity.findViewById(toggle[0]).performClick();
            activity.findViewById(toggle[1]).performClick();
            save(activity.getWindow().getDecorView(), 1080, 0, app.getResources().getResourceEntryName(toggle[1]));
        }
    }

    /**
     * Skips a view that is not visible together with its children; otherwise prints each non-empty
     * TextView in tree order.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }

    /**
     * A height of 0 measures the view at its full height, so a whole scrolling tab shows.
     */
    private void save(View view, int width, int height, String name) throws Exception {
        // The first child is measured at the given width and 2400 px, and the picture is then
        // taken at that height.
        if (height == 0) {
            View content = ((ViewGroup) view).getChildAt(0);
            content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            height = 2400;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Parts the view leaves undrawn stay black.
        bitmap.eraseColor(Color.BLACK);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
