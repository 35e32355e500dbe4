/*
 * Checks what the kundali views and the Hindu clock draw by laying a view out at 800 by 800 and
 * recording every drawText call. A horoscope computed for 14 May 2024 at noon must have exactly
 * one lagna mark in the South Indian view. In the East Indian view the lagna mark must sit under
 * the lagna sign's number, and the nodes must be drawn as Ra and Ke. The clock test sets a sunrise
 * a known number of ghati, pala and vipala before now and reads the rounded count back.
 */
package com.custom.hinduwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * What the kundali views and the Hindu clock draw from a chart or a sunrise.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartViewsTest {
    /**
     * Context from Robolectric, used to construct each view.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The texts a view draws, each with where it stands.
     */
    private static List<Object[]> drawnTexts(View view) {
        List<Object[]> texts = new ArrayList<>();
        // Exact 800 by 800 specs and a matching layout give every view the same size, so drawn
        // positions can be compared.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 800);
        // Only the drawText(String, float, float, Paint) overload is captured; it records the text
        // with its x and y, while other draw calls go on to the bitmap.
        view.draw(new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(new Object[]{text, x, y});
            }
        });
        return texts;
    }

    @Test
    public void kundaliViewsPlaceTheLagnaAndTheNodes() {
        PanchangCalculator.DayPanchang chart = PanchangCalculator.calculateHoroscope(2024, 5, 14, 12, 0, 5.5, 18.5204, 73.8567, "Pune");
        // In the horoscope's planet list the lagna is entry 0.
        PanchangCalculator.PlanetPosition lagna = chart.planets.get(0);
        // The lagna's sign index must not be 0 for this chart.
        assertTrue(lagna.rashiIndex != 0);

        SouthIndianKundaliView south = new SouthIndianKundaliView(app);
        south.setPanchangData(chart);
        boolean named = false;
        int marks = 0;
        for (Object[] t : drawnTexts(south)) {
            named |= ("Lagna: " + lagna.rashiName).equals(t[0]);
            // Either "Lagna" or its short form "La" counts as a mark, and the total across both
            // must be exactly one.
            if ("Lagna".equals(t[0]) || "La".equals(t[0])) marks++;
        }
        assertTrue(named);
        assertEquals(1, marks);

        EastIndianKundaliView east = new EastIndianKundaliView(app);
        east.setPanchangData(chart);
        List<Object[]> texts = drawnTexts(east);
        Object[] number = null;
        StringBuilder all = new StringBuilder();
        for (Object[] t : texts) {
            // Sign numbers are 1-based, so a lagna with rashiIndex 4 is found by the text "5";
            // only the first such text is kept.
            if (String.valueOf(lagna.rashiIndex + 1).equals(t[0]) && number == null) number = t;
            all.append(t[0]).append(' ');
        }
        boolean marked = false;
        for (Object[] t : texts) {
            // The mark must share that number's x and sit 34 px lower, for example a number at
            // (400, 120) with "Lg" at (400, 154); a null number throws here.
            marked |= ((String) t[0]).startsWith("Lg") && t[1].equals(number[1]) && (float) t[2] == (float) number[2] + 34f;
        }
        assertTrue(all.toString(), marked);
        // Splitting on spaces turns every drawn text into a separate symbol for the node checks.
        List<String> symbols = Arrays.asList(all.toString().split(" "));
        assertTrue(all.toString(), symbols.contains("Ra") && symbols.contains("Ke"));
        assertFalse(all.toString(), symbols.contains("No(R)") || symbols.contains("So(R)"));
    }

    @Test
    public void clockCarriesVipalaIntoPala() {
        HinduClockView clock = new HinduClockView(app);
        for (int attempt = 0; attempt < 3; attempt++) {
            Calendar now = Calendar.getInstance();
            // The current time as a fractional hour, to the second.
            double hour = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0 + now.get(Calendar.SECOND) / 3600.0;
            // 10 ghati, 1 pala and 59.8 vipala since sunrise round to 10:02:00.
            clock.setSunriseSunset(hour - (10 * 3600 + 60 + 59.8) / 9000.0, 18.0);
            // If the second changed between the two readings, the offset may be off by a second,
            // so the attempt is retried, up to three times.
            if (Calendar.getInstance().get(Calendar.SECOND) != now.get(Calendar.SECOND)) continue;
            assertEquals(10, clock.getGhati());
            assertEquals(2, clock.getPala());
            assertEquals(0, clock.getVipala());
            return;
        }
    }
}
