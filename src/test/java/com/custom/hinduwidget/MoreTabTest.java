/*
 * Launches MainActivity for 2024-05-14 through PanchangTabTest.launch and checks the More tab's
 * Hindu clock, compass, sankalpa, saved tithis and palette picker against values computed here
 * with PanchangCalculator, MyTithiManager and ThemeManager. Host pins the clock that both the
 * activity and PanchangCalculator read, so setClock must run before the activity or the expected
 * value is computed. resetClock after each test keeps a pinned time from leaking into the next
 * test. Each test builds its own activity and reaches system services and stored data through the
 * Robolectric application.
 */
package com.custom.hinduwidget;

import static com.custom.hinduwidget.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

/**
 * A9, A10, A11, A13 and A14: the More tab's clock, compass, sankalpa and my tithis, and themes.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
    /**
     * Coordinates the expected values are computed with; they only match the screen while the
     * activity uses the same city.
     */
    private static final double LAT = 18.5204, LON = 73.8567;
    /**
     * Gives the tests the sensor and clipboard services and the stored tithi events the activity
     * also reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test so that a time pinned with Host.setClock does not carry into later
     * tests.
     */
    @After
    public void resetClock() {
        Host.resetClock();
    }

    /**
     * The ghati shown must follow the pinned clock while the activity is resumed and stop updating
     * once it is paused.
     */
    @Test
    public void clockShowsGhatiSinceTheDaysSunrise() {
        // Pinned before launch, so the clock view's first value and calculatePanchang below see
        // the same moment.
        Host.setClock(9, 0, 0);
        ActivityController<MainActivity> controller = PanchangTabTest.launch(2024, 5, 14);
        MainActivity activity = controller.get();
        activity.findViewById(R.id.nav_item_more).performClick();
        View root = activity.getWindow().getDecorView();
        // Run after the pin, so p.ghati is the ghati at 09:00 that the view should show.
        PanchangCalculator.DayPanchang p = PanchangCalculator.calculatePanchang(2024, 5, 14, LAT, LON);
        HinduClockView clock = activity.findViewById(R.id.more_hindu_clock_view);
        assertEquals(p.ghati, clock.getGhati());
        // Only the ghati is checked exactly; pala and vipala just need two digits each.
        assertTrue(text(root, R.id.more_txt_hindu_time_digital).matches(String.format("%02d ghati : \\d\\d pala : \\d\\d vipala", p.ghati)));
        assertTrue(text(root, R.id.more_txt_ishtakaal).matches("Ishtakaal " + String.format("%02d", p.ghati) + ":\\d\\d:\\d\\d"));

        // Later the digital line has moved on with the dial; paused, it stands still.
        Host.setClock(10, 12, 0);
        // Advancing the main looper one second lets the activity's periodic refresh run against
        // the new 10:12 clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Recomputed at 10:12, so `later` is the value the dial and the digital line should have
        // moved to.
        int later = PanchangCalculator.calculatePanchang(2024, 5, 14, LAT, LON).ghati;
        assertEquals(later, clock.getGhati());
        assertTrue(text(root, R.id.more_txt_hindu_time_digital).startsWith(String.format("%02d ghati", later)));
        // After the pause the clock moves on to 11:00, yet the text must still begin with the
        // 10:12 ghati.
        controller.pause();
        Host.setClock(11, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(root, R.id.more_txt_hindu_time_digital).startsWith(String.format("%02d ghati", later)));
    }

    /**
     * The compass must listen to the rotation sensor only while resumed, read the heading from it,
     * switch to manual on a touch and back to live on reset.
     */
    @Test
    public void compassFollowsTheSensorWhileResumedAndADrag() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The rotation-vector sensor is registered before launch so the compass can find it when
        // it registers on resume.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowSensors.addSensor(rotation);
        ActivityController<MainActivity> controller = PanchangTabTest.launch(2024, 5, 14);
        MainActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        VedicCompassView compass = activity.findViewById(R.id.more_compass_view);
        assertTrue(shadowSensors.hasListener(compass));

        // The phone turned to face east: azimuth +90 is a turn of -90 about the vertical axis.
        float half = (float) Math.toRadians(-45);
        // Sixty copies of one reading with rising timestamps, so the asserts depend on no single
        // event setting the heading.
        for (int i = 0; i < 60; i++) {
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                    .setValues(new float[]{0, 0, (float) Math.sin(half), (float) Math.cos(half)}).setTimestamp(i).build());
        }
        // The displayed heading is also the failure message, so a wrong direction shows what was
        // drawn.
        assertTrue(text(root, R.id.more_txt_compass_heading), text(root, R.id.more_txt_compass_heading).contains("East"));
        assertTrue(text(root, R.id.more_txt_compass_dikpala).startsWith("Dikpala Indra"));
        // The vastu tip must be the one getVedicDirection gives for 90 degrees, i.e. east.
        assertEquals(VedicCompassView.getVedicDirection(90).vastuTip, text(root, R.id.more_txt_compass_vastu));
        assertEquals("Live", text(root, R.id.more_compass_live_badge));

        // The More tab is shown and the compass given a 400 by 400 size so that a touch position
        // lands inside it.
        activity.findViewById(R.id.nav_item_more).performClick();
        compass.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        compass.layout(0, 0, 400, 400);
        // A touch-down at x 200, y 380, the centre column near the bottom edge, takes the compass
        // out of live mode.
        compass.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 200, 380, 0));
        assertEquals("Manual", text(root, R.id.more_compass_live_badge));
        activity.findViewById(R.id.more_btn_compass_live_reset).performClick();
        assertEquals("Live", text(root, R.id.more_compass_live_badge));

        // Pausing must unregister the compass from the sensor manager.
        controller.pause();
        assertFalse(shadowSensors.hasListener(compass));
    }

    /**
     * The Sanskrit and English sankalpa for the day and Pune are shown, and the copy button puts
     * both on the clipboard.
     */
    @Test
    public void sankalpaOfTheDayAndCityIsCopied() {
        MainActivity activity = PanchangTabTest.launch(2024, 5, 14).get();
        View root = activity.getWindow().getDecorView();
        PanchangCalculator.DayPanchang p = PanchangCalculator.calculatePanchang(2024, 5, 14, LAT, LON);
        String sanskrit = PanchangCalculator.getDailySankalpaMantra(p, "Pune");
        String english = PanchangCalculator.getDailySankalpaEnglish(p, "Pune");
        assertEquals(sanskrit, text(root, R.id.more_txt_sankalpa_sanskrit));
        assertEquals(english, text(root, R.id.more_txt_sankalpa_english));
        activity.findViewById(R.id.more_btn_copy_sankalpa).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is the Sanskrit text, a blank line, then the English text.
        assertEquals(sanskrit + "\n\n" + english, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * The list starts with five stored events; a saved dialog appends a sixth and a confirmed tap
     * on a row deletes it from the list and from storage.
     */
    @Test
    public void myTithisAreListedAddedAndDeleted() {
        MainActivity activity = PanchangTabTest.launch(2024, 5, 14).get();
        LinearLayout list = activity.findViewById(R.id.more_my_tithi_list);
        // Five rows before any change; the fifth reads as title (category), newline, month paksha
        // tithi.
        assertEquals(5, list.getChildCount());
        assertEquals("Hanuman Jayanti (Birthday)\nChaitra Shukla Purnima", ((TextView) list.getChildAt(4)).getText().toString());

        activity.findViewById(R.id.more_btn_add_tithi).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_tithi_title)).setText("Guru Purnima");
        ((Spinner) dialog.findViewById(R.id.spinner_tithi_category)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.spinner_tithi_month)).setSelection(3);
        ((Spinner) dialog.findViewById(R.id.spinner_tithi_paksha)).setSelection(0);
        ((Spinner) dialog.findViewById(R.id.spinner_tithi_num)).setSelection(14);
        ((EditText) dialog.findViewById(R.id.edit_tithi_notes)).setText("Vyasa Puja");
        // With category 1, month 3, paksha 0 and tithi 14 picked, saving must close the dialog and
        // append the row shown below.
        dialog.findViewById(R.id.btn_save_add_tithi).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(6, list.getChildCount());
        assertEquals("Guru Purnima (Vrat)\nAshadha Shukla Purnima", ((TextView) list.getChildAt(5)).getText().toString());
        // The note is not in the row's text, so it is checked in what loadEvents returns, at the
        // same position 5.
        MyTithiManager.TithiEvent added = MyTithiManager.loadEvents(app).get(5);
        assertEquals("Vyasa Puja", added.note);

        // A tap on the first row asks for confirmation; the positive button deletes it and idling
        // runs the refresh it posts.
        list.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, list.getChildCount());
        assertEquals(5, MyTithiManager.loadEvents(app).size());
        // The old first row, Rama Navami, must be gone and the next one moved up.
        assertFalse(((TextView) list.getChildAt(0)).getText().toString().contains("Rama Navami"));
    }

    /**
     * Settings lists one row per palette; clicking row 2 must save index 2, recolour the status
     * bar, name the palette and fill its swatch on the More tab, and tick that row.
     */
    @Test
    public void aPickedPaletteIsSavedAndApplied() {
        MainActivity activity = PanchangTabTest.launch(2024, 5, 14).get();
        View root = activity.getWindow().getDecorView();
        activity.findViewById(R.id.btn_settings_app_bar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout palettes = dialog.findViewById(R.id.dialog_palettes_container);
        assertEquals(ThemeManager.getAllPalettes().size(), palettes.getChildCount());
        palettes.getChildAt(2).performClick();

        ThemeManager.JapanesePalette palette = ThemeManager.getAllPalettes().get(2);
        assertEquals(2, ThemeManager.getSelectedThemeIndex(app));
        assertEquals(palette.surface, activity.getWindow().getStatusBarColor());
        assertEquals(palette.getDisplayName(), text(root, R.id.more_txt_active_palette_name));
        assertEquals(palette.swatch1, ((ColorDrawable) activity.findViewById(R.id.more_palette_swatch_1).getBackground()).getColor());
        // The picked row's first child gets a check mark in front of its title.
        assertTrue(((TextView) ((LinearLayout) palettes.getChildAt(2)).getChildAt(0)).getText().toString().startsWith("✓ "));
        dialog.findViewById(R.id.dialog_btn_close_settings).performClick();
        assertFalse(dialog.isShowing());
    }
}
