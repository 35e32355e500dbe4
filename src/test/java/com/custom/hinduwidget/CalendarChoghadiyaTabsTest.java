/*
 * Checks the calendar and choghadiya tabs of a MainActivity launched on a fixed date by clicking
 * their views, as a user would, and reading back what they show. Each expected value comes from
 * PanchangCalculator at the same coordinates, so the screens and the calculator must agree. The
 * calendar test walks through the grid, the selected-day preview, the jump to the Panchang tab,
 * the festival filters and the month navigation. The choghadiya test first sets the clock with
 * Host.setClock so that one night period and one night hora count as current.
 */
package com.custom.hinduwidget;

import static com.custom.hinduwidget.Host.icon;
import static com.custom.hinduwidget.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A4 and A5: the month calendar with its festivals, and the choghadiya and hora of the chosen day.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarChoghadiyaTabsTest {
    /**
     * Coordinates for the expected values; a screen that computes for any other place would fail
     * these comparisons.
     */
    private static final double LAT = 18.5204, LON = 73.8567;

    @After
    public void resetClock() {
        // Puts back the default time zone that Host.setClock replaced, so a clock set in one test
        // cannot shift the dates or times seen by later tests.
        Host.resetClock();
    }

    /**
     * Skips row 0, the heading, and scans every cell of each week row for one whose day text is
     * exactly the day number. It returns null when no cell matches, and callers dereference the
     * result directly, so a missing day fails with a NullPointerException.
     */
    private static View dayCell(TableLayout grid, int day) {
        for (int r = 1; r < grid.getChildCount(); r++) {
            TableRow week = (TableRow) grid.getChildAt(r);
            for (int c = 0; c < week.getChildCount(); c++) {
                View cell = week.getChildAt(c);
                TextView number = cell.findViewById(R.id.cell_txt_day);
                if (number != null && number.getText().toString().equals(String.valueOf(day))) return cell;
            }
        }
        return null;
    }

    /**
     * Joins the text of every child with a newline after each one, so a list of two rows reads
     * "a\nb\n"; any child that is not a TextView throws ClassCastException.
     */
    private static String rows(ViewGroup list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) all.append(((TextView) list.getChildAt(i)).getText()).append('\n');
        return all.toString();
    }

    @Test
    public void monthGridOpensADayAndListsFilteredFestivals() {
        // The launch date, 20 October 2024, is the one shown when the calendar tab opens, which is
        // why October is the first month checked.
        MainActivity activity = PanchangTabTest.launch(2024, 10, 20).get();
        View root = activity.getWindow().getDecorView();
        activity.findViewById(R.id.nav_item_calendar).performClick();
        assertEquals("October 2024", text(root, R.id.cal_txt_month_title));
        TableLayout grid = activity.findViewById(R.id.cal_table_grid);
        // A heading row, then October's 31 days from Tuesday: two blanks lead the first week.
        assertEquals(6, grid.getChildCount());
        assertEquals(2, ((TableRow) grid.getChildAt(1)).indexOfChild(dayCell(grid, 1)));
        // Each day cell shows that day's display occasion in its tithi slot, so the 12th is
        // checked against the calculator's value for 12 October.
        PanchangCalculator.DayPanchang p12 = PanchangCalculator.calculatePanchang(2024, 10, 12, LAT, LON);
        assertEquals(p12.getDisplayOccasion(), text(dayCell(grid, 12), R.id.cell_txt_tithi));

        // Tapping a cell selects the day: the preview card appears with that date, its Hindu
        // month, paksha and tithi joined by spaces, and a summary naming the nakshatra.
        dayCell(grid, 12).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cal_card_selected_date_preview).getVisibility());
        assertEquals("Sat, 12 Oct 2024", text(root, R.id.cal_sel_txt_date));
        assertEquals(p12.hinduMonth + " " + p12.paksha + " " + p12.tithiName, text(root, R.id.cal_sel_txt_tithi));
        assertTrue(text(root, R.id.cal_sel_txt_summary).contains(p12.nakshatra));
        // View Panchang carries the selected day, not the launch date, into the Panchang tab's
        // header.
        activity.findViewById(R.id.cal_btn_view_panchang).performClick();
        assertEquals("Sat, 12 Oct 2024", text(root, R.id.txt_header_gregorian));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_header_gregorian).getVisibility());
        assertTrue(activity.findViewById(R.id.panchang_txt_tithi_name).isShown());

        // Back on the calendar with every category shown, there is one list child per festival
        // from getMonthFestivals with the last argument false.
        activity.findViewById(R.id.nav_item_calendar).performClick();
        LinearLayout festivals = activity.findViewById(R.id.cal_festivals_list);
        List<PanchangCalculator.FestivalItem> october = PanchangCalculator.getMonthFestivals(2024, 10, LAT, LON, false);
        assertEquals(october.size(), festivals.getChildCount());
        activity.findViewById(R.id.chip_fest_ekadashi).performClick();
        int ekadashi = 0;
        for (PanchangCalculator.FestivalItem item : october) if (item.category.equals("Ekadashi")) ekadashi++;
        // Requiring at least one Ekadashi keeps the filtered count check from passing on an empty
        // list.
        assertTrue(ekadashi > 0);
        assertEquals(ekadashi, festivals.getChildCount());
        for (int i = 0; i < ekadashi; i++) assertTrue(((TextView) festivals.getChildAt(i)).getText().toString().contains("Ekadashi"));
        activity.findViewById(R.id.chip_fest_major).performClick();
        assertTrue(rows(festivals).contains("Diwali"));

        // The All chip goes back on before the toggle, so the comparison below covers every
        // festival and not only the major ones.
        activity.findViewById(R.id.chip_fest_all).performClick();
        activity.findViewById(R.id.toggle_purnimant).performClick();
        StringBuilder expected = new StringBuilder();
        // Each child's text holds two lines, for example "dateStr • name\ntithiStr", and rows adds
        // a newline after it; the built string mirrors that format for the list with the last
        // argument true.
        for (PanchangCalculator.FestivalItem item : PanchangCalculator.getMonthFestivals(2024, 10, LAT, LON, true)) {
            expected.append(item.dateStr).append(" • ").append(item.name).append('\n').append(item.tithiStr).append('\n');
        }
        assertEquals(expected.toString(), rows(festivals));
        // Switching back to amavasyant restores the tithi strings computed with false.
        activity.findViewById(R.id.toggle_amavasyant).performClick();
        assertTrue(rows(festivals).contains(october.get(0).tithiStr));

        activity.findViewById(R.id.cal_btn_next_month).performClick();
        assertEquals("November 2024", text(root, R.id.cal_txt_month_title));
        // One step forward and two back moves from October to November to September; a month
        // change also hides the preview card of the day selected earlier.
        activity.findViewById(R.id.cal_btn_prev_month).performClick();
        activity.findViewById(R.id.cal_btn_prev_month).performClick();
        assertEquals("September 2024", text(root, R.id.cal_txt_month_title));
        assertEquals(View.GONE, activity.findViewById(R.id.cal_card_selected_date_preview).getVisibility());
    }

    @Test
    public void choghadiyaAndHoraOfTheDayWithTheCurrentOneMarked() {
        // With the device clock set to 23:54 on 14 May, the fourth night choghadiya, Shubh 23:09
        // to 00:31, is the current one.
        Host.setClock(23, 54, 0);
        MainActivity activity = PanchangTabTest.launch(2024, 5, 14).get();
        View root = activity.getWindow().getDecorView();
        activity.findViewById(R.id.nav_item_choghadiya).performClick();
        PanchangCalculator.DayPanchang p = PanchangCalculator.calculatePanchang(2024, 5, 14, LAT, LON);

        LinearLayout day = activity.findViewById(R.id.chog_list_day), night = activity.findViewById(R.id.chog_list_night);
        // Day and night each split into eight choghadiya periods.
        assertEquals(8, day.getChildCount());
        assertEquals(8, night.getChildCount());
        PanchangCalculator.ChoghadiyaPeriod first = p.nightChoghadiya.get(0);
        assertEquals(first.name, text(night.getChildAt(0), R.id.chog_row_name));
        assertEquals(first.startTimeStr + " - " + first.endTimeStr, text(night.getChildAt(0), R.id.chog_row_time));
        assertEquals(first.nature, text(night.getChildAt(0), R.id.chog_row_nature));
        assertEquals(first.lord, text(night.getChildAt(0), R.id.chog_row_lord));
        // The current period's name carries a "▶ " prefix, and the hero card repeats it as "Now:
        // Shubh".
        assertEquals("▶ Shubh", text(night.getChildAt(3), R.id.chog_row_name));
        assertEquals("Now: Shubh", text(root, R.id.chog_hero_txt_name));
        assertEquals("23:09 - 00:31", text(root, R.id.chog_hero_txt_timerange));

        LinearLayout horas = activity.findViewById(R.id.hora_list_night);
        assertEquals(12, ((LinearLayout) activity.findViewById(R.id.hora_list_day)).getChildCount());
        assertEquals(12, horas.getChildCount());
        // Night hora index 5 is hora 18 of the day, after the 12 day horas and 5 earlier night
        // horas (12 + 5 + 1 = 18), and it is the one marked at 23:54.
        assertTrue(text(horas.getChildAt(5), R.id.hora_row_name).startsWith("▶ Hora 18"));
        assertEquals(p.nightHoras.get(5).lord, text(horas.getChildAt(5), R.id.hora_row_desc));
        assertEquals(p.nightHoras.get(5).iconResId, icon(horas.getChildAt(5), R.id.hora_row_icon));
        assertEquals(p.nightHoras.get(5).iconResId, icon(root, R.id.hora_hero_icon));
        assertEquals("Now: Hora 18 • " + p.nightHoras.get(5).planetSanskrit, text(root, R.id.hora_hero_txt_name));
        assertEquals(p.nightHoras.get(5).nature, text(root, R.id.hora_hero_badge_nature));

        assertTrue(activity.findViewById(R.id.chog_hero_card).isShown());
        // The Hora and Choghadiya toggles swap containers: showing one sets the other to GONE, and
        // each brings its own hero card back into view.
        activity.findViewById(R.id.toggle_btn_hora).performClick();
        assertTrue(activity.findViewById(R.id.hora_hero_card).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.container_choghadiya).getVisibility());
        activity.findViewById(R.id.toggle_btn_choghadiya).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.container_hora).getVisibility());
        assertTrue(activity.findViewById(R.id.chog_hero_card).isShown());
    }
}
