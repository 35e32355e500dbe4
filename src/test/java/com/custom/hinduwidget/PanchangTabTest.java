/*
 * Starts MainActivity with year, month and day extras, as the launcher or a month-widget cell
 * does, and checks the Panchang tab against calculatePanchang for Pune. Further tests move the
 * date with the day buttons, a new intent and the today button, check the lagna table and the tara
 * result for chosen birth signs, and pick a city that is saved and redrawn in the app and in a
 * daily widget created before launch. launch is also used by MoreTabTest, so its extras are what
 * both files rely on for a fixed date.
 */
package com.custom.hinduwidget;

import static com.custom.hinduwidget.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A1, A2, A3 and A12: the panchang tab of the chosen date and the saved city, started as the
 * launcher or a month-widget cell starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PanchangTabTest {
    /**
     * Pune, the city the activity shows before one is picked, as the city test asserts.
     */
    private static final double LAT = 18.5204, LON = 73.8567;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Months are 1-based in the extras, 12 being December. setup runs the activity through resume,
     * so views are laid out when the test reads them.
     */
    static ActivityController<MainActivity> launch(int year, int month, int day) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("year", year).putExtra("month", month).putExtra("day", day);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void showsTheChosenDaysPanchang() {
        // Every tab field must match calculatePanchang for the same date and Pune, and a tap on
        // the timeline's Rahu Kaal must name it in a toast.
        MainActivity activity = launch(2024, 5, 14).get();
        PanchangCalculator.DayPanchang p = PanchangCalculator.calculatePanchang(2024, 5, 14, LAT, LON);
        View root = activity.getWindow().getDecorView();
        assertEquals("Tue, 14 May 2024", text(root, R.id.txt_header_gregorian));
        assertTrue(text(root, R.id.txt_header_hindu_date).startsWith(p.hinduMonth + " " + p.paksha + " " + p.tithiName));
        assertEquals("Tithi: " + p.paksha + " " + p.tithiName, text(root, R.id.panchang_txt_tithi_name));
        assertEquals("Tithi ends " + p.tithiEndTimeStr, text(root, R.id.panchang_txt_tithi_endtime));
        assertTrue(text(root, R.id.panchang_txt_nakshatra_name).contains(p.nakshatra));
        assertEquals("Yoga: " + p.yoga, text(root, R.id.panchang_txt_yoga_name));
        assertEquals("Karana: " + p.karana1 + ", " + p.karana2, text(root, R.id.panchang_txt_karana_name));
        // 2024-05-14 is a Tuesday, so Mangalavara with Mars as its lord.
        assertEquals("Vaar: Mangalavara", text(root, R.id.panchang_txt_vaara));
        assertEquals("Vaar lord: Mangal (Mars)", text(root, R.id.panchang_txt_vaara_lord));
        // The Sun's right ascension, not its longitude, gives Pune's sunrise at 06:01 on this day.
        assertEquals("Sunrise 06:01 AM", text(root, R.id.panchang_txt_sunrise));
        assertEquals("Day " + p.dayLengthStr + " • Night " + p.nightLengthStr, text(root, R.id.panchang_txt_day_night_len));
        assertTrue(text(root, R.id.panchang_txt_samvat).startsWith("Vikram Samvat 2081"));
        assertEquals("Rahu Kaal " + p.muhurta.rahuKaal, text(root, R.id.panchang_txt_rahukaal));
        assertTrue(text(root, R.id.panchang_txt_avakahada).contains(p.avakahada.gana));
        ImageView moon = root.findViewById(R.id.panchang_moon_icon);
        assertEquals(p.moonDrawableResId, shadowOf(moon.getDrawable()).getCreatedFromResId());
        assertEquals(Math.round(p.moonIlluminationPercent) + "% illuminated", text(root, R.id.panchang_txt_moon_illum));

        // A tap on the timeline's Rahu Kaal names it in a toast.
        View timeline = root.findViewById(R.id.panchang_muhurta_timeline);
        // The tap position below depends on the width, so the timeline must already be laid out.
        assertTrue(timeline.getWidth() > 0);
        // rahuKaal begins with "HH:MM"; hours plus minutes / 60, plus 0.3 h (18 min), puts the tap
        // inside the span rather than on its start.
        double rahu = Double.parseDouble(p.muhurta.rahuKaal.substring(0, 2)) + Double.parseDouble(p.muhurta.rahuKaal.substring(3, 5)) / 60 + 0.3;
        // The timeline spans 24 h between 8 px margins: with width 1000 and 15.3 h, x = 8 + 15.3 /
        // 24 * 984, about 635.
        float x = (float) (8 + rahu / 24 * (timeline.getWidth() - 16));
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, 10, 0));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Rahu Kaal"));
    }

    @Test
    public void dayButtonsAndACellTapMoveTheDate() {
        // Starting on 2024-12-31, the next-day button must roll over the year and two prev-day
        // taps return to 30 Dec.
        ActivityController<MainActivity> controller = launch(2024, 12, 31);
        MainActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        activity.findViewById(R.id.btn_next_day).performClick();
        assertEquals("Wed, 1 Jan 2025", text(root, R.id.txt_header_gregorian));
        PanchangCalculator.DayPanchang p = PanchangCalculator.calculatePanchang(2025, 1, 1, LAT, LON);
        assertEquals("Tithi: " + p.paksha + " " + p.tithiName, text(root, R.id.panchang_txt_tithi_name));
        activity.findViewById(R.id.btn_prev_day).performClick();
        activity.findViewById(R.id.btn_prev_day).performClick();
        assertEquals("Mon, 30 Dec 2024", text(root, R.id.txt_header_gregorian));

        // A month-widget cell tap while the app is open.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("year", 2025).putExtra("month", 3).putExtra("day", 9));
        assertEquals("Sun, 9 Mar 2025", text(root, R.id.txt_header_gregorian));

        activity.findViewById(R.id.btn_today_jump).performClick();
        // substring(6) strips "Vaar: " so only the weekday name is compared with today's.
        assertEquals(PanchangCalculator.calculatePanchang(today()[0], today()[1], today()[2], LAT, LON).vaarName,
                text(root, R.id.panchang_txt_vaara).substring(6));
    }

    /**
     * Today from the default calendar; Calendar months are 0-based, hence the +1.
     */
    static int[] today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return new int[]{now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH)};
    }

    /**
     * The table has one row per span as symbol, name, two spaces, start - end, and the badge names
     * the current span.
     */
    @Test
    public void lagnaTableAndCurrentLagna() {
        MainActivity activity = launch(2024, 5, 14).get();
        List<PanchangCalculator.LagnaSpan> spans = PanchangCalculator.calculateLagnaTable(2024, 5, 14, LAT, LON);
        LinearLayout table = activity.findViewById(R.id.panchang_lagna_table_container);
        assertEquals(spans.size(), table.getChildCount());
        for (int i = 0; i < spans.size(); i++) {
            PanchangCalculator.LagnaSpan span = spans.get(i);
            assertEquals(span.rashiSymbol + " " + span.rashiName + "  " + span.startTimeStr + " - " + span.endTimeStr,
                    ((TextView) table.getChildAt(i)).getText().toString());
            if (span.isCurrent) {
                assertEquals("Current lagna: " + span.rashiName + " until " + span.endTimeStr,
                        text(activity.getWindow().getDecorView(), R.id.panchang_txt_active_lagna_badge));
            }
        }
    }

    /**
     * Spinner positions pass straight through as the birth nakshatra 9 and rashi 4 given to
     * calculateTaraChandraBala.
     */
    @Test
    public void taraBalaOfTheChosenBirthSigns() {
        MainActivity activity = launch(2024, 5, 14).get();
        PanchangCalculator.DayPanchang p = PanchangCalculator.calculatePanchang(2024, 5, 14, LAT, LON);
        ((Spinner) activity.findViewById(R.id.spinner_chandra_rashi)).setSelection(4);
        ((Spinner) activity.findViewById(R.id.spinner_tara_nakshatra)).setSelection(9);
        // Runs the selection callbacks the spinners post before the result text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PanchangCalculator.calculateTaraChandraBala(9, 4, p.nakshatraIndex, p.chandraRashiIndex).explanation,
                text(activity.getWindow().getDecorView(), R.id.panchang_txt_tara_result));
    }

    /**
     * A daily widget exists before launch, so picking a city must save it, redraw the app and
     * update that widget too.
     */
    @Test
    public void aPickedCityIsSavedAndRedrawsTheAppAndDailyWidgets() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(DailyPanchangWidgetProvider.class, R.layout.widget_daily_panchang);
        MainActivity activity = launch(2024, 5, 14).get();
        View root = activity.getWindow().getDecorView();
        assertEquals("Pune", text(root, R.id.txt_app_bar_city));

        activity.findViewById(R.id.btn_city_chip).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_search_city_input)).setText("Rishik");
        ListView list = dialog.findViewById(R.id.dialog_city_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Rishikesh, India", list.getAdapter().getItem(0).toString());
        shadowOf(list).performItemClick(0);

        assertEquals("Rishikesh", CityManager.getSelectedCity(app).name);
        assertEquals("Rishikesh", text(root, R.id.txt_app_bar_city));
        // Sunrise is recomputed from Rishikesh's coordinates, not Pune's.
        PanchangCalculator.DayPanchang p = PanchangCalculator.calculatePanchang(2024, 5, 14, 30.0869, 78.2676);
        assertEquals("Sunrise " + p.sunriseStr, text(root, R.id.panchang_txt_sunrise));
        assertEquals("Rishikesh", text(widgets.getViewFor(widget), R.id.widget_panchang_city_badge));

        activity.findViewById(R.id.btn_city_chip).performClick();
        // Cancel must close the picker dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_city_cancel).performClick();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
