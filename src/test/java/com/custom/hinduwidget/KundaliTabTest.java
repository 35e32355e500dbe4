/*
 * Checks the Kundali tab of a MainActivity launched on 14 May 2024, for both the chosen date's
 * chart and a study chart. checkChart compares the lagna line, dasha balance, kuja dosha,
 * avakahada fields, the graha list, the ashtakavarga grid, shadbala and sade sati against
 * PanchangCalculator's results for the same chart. The chart tests first set the device clock to
 * 10:30 with Host.setClock, and resetClock restores it after each test. The Guna Milan test picks
 * signs through four list dialogs and compares the score, breakdown and dosha line with
 * calculateGunaMilan.
 */
package com.custom.hinduwidget;

import static com.custom.hinduwidget.Host.icon;
import static com.custom.hinduwidget.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A6, A7 and A8: the chosen date's chart at the current time, a study chart, and Guna Milan.
 */
@RunWith(RobolectricTestRunner.class)
public class KundaliTabTest {
    /**
     * The expected charts and today's Panchang in checkChart are computed at these coordinates.
     */
    private static final double LAT = 18.5204, LON = 73.8567;

    @After
    public void resetClock() {
        // Restores the time zone that setClock replaced in two of the tests.
        Host.resetClock();
    }

    private static void checkChart(View root, PanchangCalculator.DayPanchang chart) {
        PanchangCalculator.PlanetPosition lagna = chart.planets.get(0);
        // The lagna line joins the symbol, sign name and formatted position with spaces after
        // "Lagna: ".
        assertEquals("Lagna: " + lagna.rashiSymbol + " " + lagna.rashiName + " " + lagna.getFormattedPosition(), text(root, R.id.kundali_txt_lagna));
        assertEquals(chart.vimshottariDashaBalance, text(root, R.id.kundali_txt_dasha_balance));
        assertEquals(chart.kujaDoshaStatus, text(root, R.id.kundali_txt_kuja_dosha));
        assertEquals("Name syllable: " + chart.avakahada.janmaAkshara, text(root, R.id.kundali_txt_avakahada_name));
        assertTrue(text(root, R.id.kundali_txt_avakahada_gyn).contains(chart.avakahada.yoni));

        LinearLayout grahas = root.findViewById(R.id.kundali_graha_list);
        // One row per planet, in the chart's order. The retrograde badge is VISIBLE only for a
        // retrograde planet and GONE otherwise.
        assertEquals(chart.planets.size(), grahas.getChildCount());
        for (int i = 0; i < chart.planets.size(); i++) {
            PanchangCalculator.PlanetPosition pos = chart.planets.get(i);
            View row = grahas.getChildAt(i);
            assertEquals(pos.sanskritName + " (" + pos.name + ")", text(row, R.id.graha_row_name));
            assertEquals(pos.iconResId, icon(row, R.id.graha_row_icon));
            assertEquals(pos.nakshatraName, text(row, R.id.graha_row_nakshatra));
            assertEquals(pos.isRetrograde ? View.VISIBLE : View.GONE, row.findViewById(R.id.graha_row_badge_retro).getVisibility());
        }

        // The ashtakavarga is recomputed from the chart's planets and lagna sign; the grid's 12
        // cells read the sign name, a newline, then that sign's sarvashtakavarga total, in sign
        // order.
        PanchangCalculator.AshtakavargaResult ashtaka = PanchangCalculator.calculateAshtakavarga(chart.planets, lagna.rashiIndex);
        GridLayout grid = root.findViewById(R.id.kundali_ashtaka_grid);
        assertEquals(12, grid.getChildCount());
        for (int i = 0; i < 12; i++) {
            assertEquals(PanchangCalculator.RASHIS[i] + "\n" + ashtaka.sarvashtakavarga[i], ((TextView) grid.getChildAt(i)).getText().toString());
        }
        assertTrue(text(root, R.id.kundali_txt_ashtaka_summary).startsWith("Strongest: " + PanchangCalculator.RASHIS[ashtaka.strongestHouse]));
        PanchangCalculator.ShadbalaResult shadbala = PanchangCalculator.calculateShadbala(chart.planets, lagna.rashiIndex, chart);
        // The shadbala list has seven rows, and its badge names the strongest planet in both
        // Sanskrit and English.
        assertEquals(7, ((LinearLayout) root.findViewById(R.id.kundali_shadbala_list)).getChildCount());
        assertEquals("Strongest: " + shadbala.strongestPlanet.sanskritName + " (" + shadbala.strongestPlanet.name + ")",
                text(root, R.id.kundali_txt_shadbala_strongest_badge));

        // Sade sati compares the chart's Moon sign with the sign of planet index 7 in Panchang for
        // the real current date, not the launch date.
        int[] today = PanchangTabTest.today();
        PanchangCalculator.DayPanchang now = PanchangCalculator.calculatePanchang(today[0], today[1], today[2], LAT, LON);
        PanchangCalculator.SadeSatiResult sadeSati = PanchangCalculator.calculateSadeSati(chart.chandraRashiIndex, now.planets.get(7).rashiIndex);
        assertEquals(sadeSati.statusDescription, text(root, R.id.kundali_txt_sade_sati_description));
    }

    @Test
    public void chartOfTheChosenDateAtTheCurrentTime() {
        // At 10:30 on the launch date the tab shows that moment's chart for Pune, built here with
        // a UTC offset of 5.5 hours.
        Host.setClock(10, 30, 0);
        MainActivity activity = PanchangTabTest.launch(2024, 5, 14).get();
        View root = activity.getWindow().getDecorView();
        activity.findViewById(R.id.nav_item_kundali).performClick();
        assertEquals("Chart of Tue, 14 May 2024, 10:30 • Pune", text(root, R.id.kundali_txt_chart_type_badge));
        checkChart(root, PanchangCalculator.calculateHoroscope(2024, 5, 14, 10, 30, 5.5, LAT, LON, "Pune"));

        // The North chart view shows by default; each style toggle shows its own view and sets the
        // previous one to GONE.
        assertTrue(activity.findViewById(R.id.kundali_chart_view).isShown());
        activity.findViewById(R.id.toggle_btn_south_kundali).performClick();
        assertTrue(activity.findViewById(R.id.kundali_south_chart_view).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.kundali_chart_view).getVisibility());
        activity.findViewById(R.id.toggle_btn_east_kundali).performClick();
        assertTrue(activity.findViewById(R.id.kundali_east_chart_view).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.kundali_south_chart_view).getVisibility());
    }

    @Test
    public void studyChartShowsThePersonsBirthChart() {
        Host.setClock(10, 30, 0);
        MainActivity activity = PanchangTabTest.launch(2024, 5, 14).get();
        View root = activity.getWindow().getDecorView();
        activity.findViewById(R.id.nav_item_kundali).performClick();
        activity.findViewById(R.id.btn_study_charts).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NotableChartsManager.NotablePerson person = NotableChartsManager.getAllCharts().get(1);
        // Item 1 of the study-chart dialog is the second entry of getAllCharts(), matched by its
        // toString.
        assertEquals(person.toString(), dialog.getListView().getAdapter().getItem(1).toString());
        shadowOf(dialog).clickOnItem(1);

        // The badge names the person and birth date, and the chart is computed from their stored
        // date, time, offset and place.
        assertEquals("Study chart: " + person.nameEn + " • " + person.getFormattedDate(), text(root, R.id.kundali_txt_chart_type_badge));
        checkChart(root, PanchangCalculator.calculateHoroscope(person.year, person.month, person.day, person.hour, person.minute,
                person.offsetHours, person.lat, person.lon, person.place));

        // Resetting goes back to the chart of the launch date.
        activity.findViewById(R.id.btn_reset_study_chart).performClick();
        assertTrue(text(root, R.id.kundali_txt_chart_type_badge).startsWith("Chart of Tue, 14 May 2024"));
    }

    @Test
    public void gunaMilanOfThePickedSigns() {
        MainActivity activity = PanchangTabTest.launch(2024, 5, 14).get();
        View root = activity.getWindow().getDecorView();
        // Each pair is a button id and the index to click in the dialog that button opens: bride
        // rashi 3, bride nakshatra 7, groom rashi 9, groom nakshatra 21.
        int[][] picks = {{R.id.btn_bride_rashi, 3}, {R.id.btn_bride_nakshatra, 7}, {R.id.btn_groom_rashi, 9}, {R.id.btn_groom_nakshatra, 21}};
        for (int[] pick : picks) {
            activity.findViewById(pick[0]).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pick[1]);
        }
        assertEquals("Bride rashi: " + PanchangCalculator.RASHIS[3], text(root, R.id.btn_bride_rashi));
        assertEquals("Groom nakshatra: " + PanchangCalculator.NAKSHATRAS[21], text(root, R.id.btn_groom_nakshatra));
        // The result layout stays GONE until Calculate is clicked.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_guna_milan_result).getVisibility());

        activity.findViewById(R.id.btn_calculate_guna_milan).performClick();
        // Arguments are the groom's rashi and nakshatra (9, 21) followed by the bride's (3, 7),
        // the reverse of the order they were picked in.
        PanchangCalculator.GunaMilanResult res = PanchangCalculator.calculateGunaMilan(9, 21, 3, 7);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_guna_milan_result).getVisibility());
        assertEquals(res.totalPoints + " / 36 • " + res.verdict, text(root, R.id.txt_guna_total_score));
        assertEquals(res.breakdown, text(root, R.id.txt_guna_breakdown));
        // Each dosha reads "Yes" or "No" from its flag, in a fixed two-part line.
        assertEquals("Bhakoot Dosha: " + (res.hasBhakootDosha ? "Yes" : "No") + " • Nadi Dosha: " + (res.hasNadiDosha ? "Yes" : "No"),
                text(root, R.id.txt_guna_dosha_status));
    }
}
