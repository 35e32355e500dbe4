/*
 * Checks PanchangCalculator's results directly, with no activity, at Pune's coordinates: the
 * ascendant and lagna table, which periods are current by day and across midnight, choghadiya and
 * hora order, rounding that carries minutes, arc minutes and vipala, karana end times, tara and
 * chandra bala, sade sati phases, festival lists and guna milan. Fields that depend on now, such
 * as the current periods and the ishtakaal, follow the time pinned by Host.setClock, which
 * resetClock clears after each test.
 */
package com.custom.hinduwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The rules the jobs rest on, at Pune (18.5204 N, 73.8567 E) unless said.
 */
@RunWith(RobolectricTestRunner.class)
public class PanchangRulesTest {
    /**
     * Pune, where every expected value in these tests is computed unless another longitude is
     * given.
     */
    private static final double LAT = 18.5204, LON = 73.8567;

    @After
    public void resetClock() {
        Host.resetClock();
    }

    /**
     * The first planet of the horoscope is the ascendant, and the day's lagna table walks all
     * twelve signs without gaps.
     */
    @Test
    public void ascendantIsTheRisingSign() {
        // Just before sunrise the Sun's own sign rises: Mesha on 2024-05-14, a day before the Sun
        // leaves it.
        PanchangCalculator.DayPanchang chart = PanchangCalculator.calculateHoroscope(2024, 5, 14, 6, 0, 5.5, LAT, LON, "Pune");
        assertEquals("Ascendant", chart.planets.get(0).name);
        assertEquals("Mesha", chart.planets.get(0).rashiName);

        // Each span's sign is the one after the previous (11 wraps to 0) and starts exactly where
        // the previous ends.
        List<PanchangCalculator.LagnaSpan> spans = PanchangCalculator.calculateLagnaTable(2024, 5, 14, LAT, LON);
        assertEquals(12, spans.size());
        for (int i = 1; i < spans.size(); i++) {
            assertEquals((spans.get(i - 1).rashiIndex + 1) % 12, spans.get(i).rashiIndex);
            assertEquals(spans.get(i - 1).endHour, spans.get(i).startHour, 1e-9);
        }
    }

    /**
     * At 23:54 the current choghadiya is the one from 23:09 to 00:31, which crosses midnight yet
     * still counts as current.
     */
    @Test
    public void thePeriodAcrossMidnightIsCurrentAtNight() {
        Host.setClock(23, 54, 0);
        PanchangCalculator.DayPanchang p = PanchangCalculator.calculatePanchang(2024, 5, 14, LAT, LON);
        assertEquals("Shubh", p.activeChoghadiya.name);
        assertEquals("23:09", p.activeChoghadiya.startTimeStr);
        assertEquals("00:31", p.activeChoghadiya.endTimeStr);
        assertTrue(p.activeChoghadiya.isCurrent);
        assertEquals(18, p.activeHora.hourNumber);
        // Exactly one lagna span is current at 23:54 and again at 06:30.
        assertEquals(1, countCurrent(PanchangCalculator.calculateLagnaTable(2024, 5, 14, LAT, LON)));

        // By day the first day period is current, and exactly one of each kind is.
        Host.setClock(6, 30, 0);
        p = PanchangCalculator.calculatePanchang(2024, 5, 14, LAT, LON);
        assertTrue(p.dayChoghadiya.get(0).isCurrent);
        assertEquals(1, p.dayHoras.get(0).hourNumber);
        assertTrue(p.activeHora.isCurrent);
        assertEquals(1, countCurrent(PanchangCalculator.calculateLagnaTable(2024, 5, 14, LAT, LON)));
    }

    /**
     * Counts spans flagged current; the tests expect exactly one.
     */
    private static int countCurrent(List<PanchangCalculator.LagnaSpan> spans) {
        int n = 0;
        for (PanchangCalculator.LagnaSpan span : spans) if (span.isCurrent) n++;
        return n;
    }

    /**
     * On a Sunday the day and night choghadiya each run eight periods in fixed orders, and the
     * night ones start at sunset.
     */
    @Test
    public void choghadiyaFollowDayAndNightOrders() {
        // 2024-05-12 is a Sunday.
        PanchangCalculator.DayPanchang p = PanchangCalculator.calculatePanchang(2024, 5, 12, LAT, LON);
        assertEquals(Arrays.asList("Udveg", "Char", "Labh", "Amrit", "Kaal", "Shubh", "Rog", "Udveg"), names(p.dayChoghadiya));
        assertEquals(Arrays.asList("Shubh", "Amrit", "Char", "Rog", "Kaal", "Labh", "Udveg", "Shubh"), names(p.nightChoghadiya));
        // Horas run from the weekday's planet and the night continues the count.
        assertEquals("Surya", p.dayHoras.get(0).planetSanskrit);
        assertEquals("Guru", p.nightHoras.get(0).planetSanskrit);
        // The first night period starts exactly at sunset, within 1e-9 hours.
        assertEquals(p.sunsetHour, p.nightChoghadiya.get(0).startHour, 1e-9);
    }

    /**
     * Takes the period names in order so whole sequences can be compared.
     */
    private static List<String> names(List<PanchangCalculator.ChoghadiyaPeriod> periods) {
        List<String> names = new ArrayList<>();
        for (PanchangCalculator.ChoghadiyaPeriod ch : periods) names.add(ch.name);
        return names;
    }

    /**
     * Rounding that reaches 60 must carry into the next unit instead of printing 60.
     */
    @Test
    public void roundedMinutesAndVipalaCarry() {
        // 12.9999 h is 12 h 59.994 min, which rounds to 60 min and must show as 13h 00m.
        assertEquals("13h 00m", PanchangCalculator.formatDuration(12.9999));
        assertEquals("12h 30m", PanchangCalculator.formatDuration(12.5));
        assertFalse(PanchangCalculator.calculatePanchang(2024, 5, 14, LAT, LON).dayLengthStr.contains("60m"));

        PanchangCalculator.PlanetPosition pos = new PanchangCalculator.PlanetPosition();
        // 27.9999 degrees is 27 degrees 59.994 arc minutes, which rounds to 60 and must carry to
        // 28°00'.
        pos.degreesInRashi = 27.9999;
        assertEquals("28°00'", pos.getFormattedPosition());
        for (PanchangCalculator.PlanetPosition planet : PanchangCalculator.calculateHoroscope(2024, 1, 2, 12, 0, 5.5, LAT, LON, "Pune").planets) {
            assertFalse(planet.getFormattedPosition(), planet.getFormattedPosition().contains("60'"));
        }

        // Pick a longitude and clock time whose ishtakaal vipala rounds up to 60.
        for (double lon = LON; ; lon += 0.0005) {
            double sunrise = PanchangCalculator.calculatePanchang(2024, 5, 14, LAT, lon).sunriseHour;
            for (int second = 0; second < 60; second++) {
                double vipala = ((12 * 3600 + second) / 3600.0 - sunrise) * 9000.0;
                if (vipala % 60 >= 59.5) {
                    Host.setClock(12, 0, second);
                    long total = Math.round(vipala);
                    // Total vipala splits into ghati, pala and vipala: 7259.6 rounds to 7260,
                    // giving 7260 / 3600 = 2, 7260 / 60 % 60 = 1 and 7260 % 60 = 0, so "02:01:00".
                    String expected = String.format(Locale.US, "%02d:%02d:%02d", total / 3600, total / 60 % 60, total % 60);
                    assertEquals(expected, PanchangCalculator.calculatePanchang(2024, 5, 14, LAT, lon).ishtakaalStr);
                    return;
                }
            }
        }
    }

    /**
     * Each karana ends at its half of the tithi, so on 2026-12-16 the second karana and on
     * 2026-12-12 the first one ends with the tithi.
     */
    @Test
    public void karanasEndWithTheirHalfOfTheTithi() {
        // 2026-12-16: Garija, Saptami's first half, ends about 12 h before the tithi; Vanija with it.
        PanchangCalculator.DayPanchang first = PanchangCalculator.calculatePanchang(2026, 12, 16, LAT, LON);
        assertEquals("Garija 09:50 AM, Vanija 09:50 PM", first.karana1 + " " + first.karana1EndTimeStr + ", " + first.karana2 + " " + first.karana2EndTimeStr);
        assertEquals(first.tithiEndTimeStr, first.karana2EndTimeStr);
        // 2026-12-12: Garija is Tritiya's second half and ends with the tithi.
        PanchangCalculator.DayPanchang second = PanchangCalculator.calculatePanchang(2026, 12, 12, LAT, LON);
        assertEquals("Garija 01:14 PM, Vanija 01:14 AM", second.karana1 + " " + second.karana1EndTimeStr + ", " + second.karana2 + " " + second.karana2EndTimeStr);
        assertEquals(second.tithiEndTimeStr, second.karana1EndTimeStr);
    }

    /**
     * Arguments are birth nakshatra and rashi, then the day's, as the Panchang tab passes them;
     * counts include both ends.
     */
    @Test
    public void taraAndChandraBalaCountFromBirth() {
        // Nakshatra 3 to 10 is the 8th count, Mitra; rashi 4 to 11 is the 8th house, chandrashtama
        // and so not auspicious.
        PanchangCalculator.TaraChandraBala bala = PanchangCalculator.calculateTaraChandraBala(3, 4, 10, 11);
        assertTrue(bala.taraName.startsWith("Mitra"));
        assertTrue(bala.isTaraAuspicious);
        assertEquals(8, bala.chandraHouse);
        assertTrue(bala.isChandrashtama);
        assertFalse(bala.isChandraAuspicious);
        // Counting wraps past the last nakshatra and rashi.
        bala = PanchangCalculator.calculateTaraChandraBala(26, 11, 0, 0);
        assertTrue(bala.taraName.startsWith("Sampat"));
        assertEquals(2, bala.chandraHouse);
    }

    /**
     * With the first argument the Moon's sign, Saturn one sign before it gives the rising phase,
     * on it the peak, one after it the setting phase.
     */
    @Test
    public void sadeSatiPhasesCountSaturnFromTheMoon() {
        assertEquals("Rising Phase (1st Cycle / Charan 1)", PanchangCalculator.calculateSadeSati(0, 11).phase);
        assertEquals("Peak Phase (2nd Cycle / Janma Shani)", PanchangCalculator.calculateSadeSati(5, 5).phase);
        assertEquals("Setting Phase (3rd Cycle / Charan 3)", PanchangCalculator.calculateSadeSati(9, 10).phase);
        assertTrue(PanchangCalculator.calculateSadeSati(9, 4).isUndergoingSadeSati);
        assertFalse(PanchangCalculator.calculateSadeSati(9, 2).isUndergoingSadeSati);
    }

    /**
     * Every October 2024 festival carries that day's occasion name and amanta month, paksha and
     * tithi; with purnimanta on, the month is the day's purnimantaMonth.
     */
    @Test
    public void festivalsAreNamedAndSortedIntoCategories() {
        List<PanchangCalculator.FestivalItem> october = PanchangCalculator.getMonthFestivals(2024, 10, LAT, LON, false);
        List<String> categories = new ArrayList<>();
        for (PanchangCalculator.FestivalItem item : october) {
            categories.add(item.category);
            PanchangCalculator.DayPanchang p = PanchangCalculator.calculatePanchang(2024, 10, item.day, LAT, LON);
            assertEquals(p.specialOccasionFull, item.name);
            assertEquals(p.hinduMonth + " " + p.paksha + " " + p.tithiName, item.tithiStr);
        }
        assertTrue(categories.contains("Major"));
        assertTrue(categories.contains("Ekadashi"));
        // Purnimanta names a Krishna day by the next month.
        for (PanchangCalculator.FestivalItem item : PanchangCalculator.getMonthFestivals(2024, 10, LAT, LON, true)) {
            PanchangCalculator.DayPanchang p = PanchangCalculator.calculatePanchang(2024, 10, item.day, LAT, LON);
            assertTrue(item.tithiStr.startsWith(p.purnimantaMonth + " "));
        }
    }

    /**
     * Identical signs give nadi dosha with no nadi points; any total is the sum of the eight
     * kootas and at most 36.
     */
    @Test
    public void gunaMilanAddsEightKootasToAtMost36() {
        PanchangCalculator.GunaMilanResult same = PanchangCalculator.calculateGunaMilan(0, 0, 0, 0);
        assertTrue(same.hasNadiDosha);
        assertEquals(0, same.nadiPoints);
        PanchangCalculator.GunaMilanResult res = PanchangCalculator.calculateGunaMilan(4, 12, 0, 3);
        assertEquals(res.varnaPoints + res.vashyaPoints + res.taraPoints + res.yoniPoints + res.grahaMaitriPoints
                + res.ganaPoints + res.bhakootPoints + res.nadiPoints, res.totalPoints);
        assertTrue(res.totalPoints <= 36);
    }
}
