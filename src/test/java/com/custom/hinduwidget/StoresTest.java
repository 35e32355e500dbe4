/*
 * Robolectric tests that check what the app stores and reads back through its static managers: the
 * city list and the saved city, the tithi events kept as JSON in shared preferences, the saved
 * theme index, and the month widget's stored size. Each test passes the Robolectric Application as
 * the Context, so all reads and writes go through its shared preferences. Some tests write raw
 * preference values first and then check how the managers parse them.
 */
package com.custom.hinduwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved city and city list, my tithis, the theme choice and the month widget's stored size.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    /**
     * Context for every manager call and preference lookup in these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void citiesLoadAfterTheBuiltInsAndSearchRanksNamePrefixesFirst() {
        // Loaded twice on purpose: the exact count asserted below fails if a second load appends
        // the asset rows again.
        CityManager.loadCitiesFromAssets(app);
        CityManager.loadCitiesFromAssets(app);
        // The asset's header row is no city; its 38 rows follow the 47 built-ins once.
        assertEquals(47 + 38, CityManager.getAllCities().size());
        assertEquals("Pune", CityManager.getDefaultCity().name);

        List<String> names = new ArrayList<>();
        // A limit of 0 still returns several matches (Pune, Puri, Kanpur, Pushkar), so here it
        // does not cap the results at zero.
        for (CityManager.City city : CityManager.searchCities("pu", 0)) names.add(city.name);
        // The full ranked list is the failure message, so a wrong order shows up in the report.
        assertEquals(names.toString(), "Pune", names.get(0));
        // Puri starts with "pu" while Kanpur only contains it, so name-prefix matches must come
        // before matches in the middle of a name.
        assertTrue(names.indexOf("Puri") < names.indexOf("Kanpur"));
        assertTrue(names.contains("Pushkar"));
        assertEquals(3, CityManager.searchCities("pu", 3).size());
        // The query is a country, not a city name, so search also matches on country.
        assertTrue(CityManager.searchCities("mauritius", 5).get(0).name.equals("Port Louis"));

        CityManager.City houston = CityManager.searchCities("Houston", 1).get(0);
        assertEquals(-6.0, houston.timezoneOffsetHours, 0);
        // Saving and reading back must keep longitude, timezone offset and country code, and
        // toString gives "name, country".
        CityManager.saveSelectedCity(app, houston);
        CityManager.City saved = CityManager.getSelectedCity(app);
        assertEquals(-95.3698, saved.longitude, 0);
        assertEquals(-6.0, saved.timezoneOffsetHours, 0);
        assertEquals("US", saved.countryCode);
        assertEquals("Houston, USA", saved.toString());
    }

    @Test
    public void myTithisNameTheirDayAndKeepAnEmptyList() {
        // Month index 6 gives Ashwina, 0 gives Chaitra and 10 gives Magha; tithi 15 reads Amavasya
        // in Krishna and Purnima in Shukla.
        assertEquals("Ashwina Krishna Amavasya", new MyTithiManager.TithiEvent("x", "t", "Vrat", 6, "Krishna", 15, "").getTithiDescription());
        assertEquals("Chaitra Shukla Purnima", new MyTithiManager.TithiEvent("x", "t", "Vrat", 0, "Shukla", 15, "").getTithiDescription());
        assertEquals("Magha Krishna Ekadashi", new MyTithiManager.TithiEvent("x", "t", "Vrat", 10, "Krishna", 11, "").getTithiDescription());

        // Every stored event is deleted first, so the JSON written next is the only data
        // loadEvents sees.
        for (MyTithiManager.TithiEvent ev : MyTithiManager.loadEvents(app)) MyTithiManager.deleteEvent(app, ev.id);
        assertTrue(MyTithiManager.loadEvents(app).isEmpty());

        // An entry without a title is dropped; the rest are read.
        app.getSharedPreferences("my_tithi_prefs", 0).edit().putString("saved_tithis_json",
                "[{\"id\":\"1\"},{\"id\":\"2\",\"title\":\"Vrat\",\"monthIndex\":4}]").commit();
        // Event "2" has no paksha or tithi yet reads "Shukla Pratipada", so missing fields default
        // to Shukla and tithi 1; monthIndex 4 gives Shravana.
        List<MyTithiManager.TithiEvent> events = MyTithiManager.loadEvents(app);
        assertEquals(1, events.size());
        assertEquals("Shravana Shukla Pratipada", events.get(0).getTithiDescription());
    }

    @Test
    public void aSavedThemeOutOfRangeFallsBackToTheFirst() {
        // Index 5 is within the palette list, so that same palette comes back.
        ThemeManager.setSelectedThemeIndex(app, 5);
        assertEquals(ThemeManager.getAllPalettes().get(5), ThemeManager.getActivePalette(app));
        // Index 99 has no palette, so the first one is used.
        ThemeManager.setSelectedThemeIndex(app, 99);
        assertEquals(ThemeManager.getAllPalettes().get(0), ThemeManager.getActivePalette(app));
    }

    /**
     * Builds the options Bundle a launcher sends, with the widget's size bounds.
     */
    private static Bundle size(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, maxWidth);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxHeight);
        return options;
    }

    @Test
    public void portraitSizeTakesMinWidthAndMaxHeight() {
        SharedPreferences prefs = app.getSharedPreferences("widget_prefs", 0);
        // In portrait the width comes from the minimum width (250) and the height from the maximum
        // height (400), stored under keys ending in the widget id.
        MonthWidgetProvider.saveWidgetDimensions(app, 7, size(250, 320, 200, 400));
        assertEquals(250, prefs.getInt("widget_width_7", 0));
        assertEquals(400, prefs.getInt("widget_height_7", 0));
        // A zero side falls back to its partner; all zeros store nothing.
        MonthWidgetProvider.saveWidgetDimensions(app, 7, size(0, 300, 220, 0));
        // Minimum width 0 gives way to maximum width 300; maximum height 0 gives way to minimum
        // height 220.
        assertEquals(300, prefs.getInt("widget_width_7", 0));
        assertEquals(220, prefs.getInt("widget_height_7", 0));
        MonthWidgetProvider.saveWidgetDimensions(app, 7, size(0, 0, 0, 0));
        // The all-zero call leaves the earlier 300 in place.
        assertEquals(300, prefs.getInt("widget_width_7", 0));
        // Widget 8 was never saved, so it has no key.
        assertFalse(prefs.contains("widget_height_8"));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeSizeTakesMaxWidthAndMinHeight() {
        // The "land" qualifier swaps the choice: maximum width 320 and minimum height 200.
        MonthWidgetProvider.saveWidgetDimensions(app, 7, size(250, 320, 200, 400));
        assertEquals(320, app.getSharedPreferences("widget_prefs", 0).getInt("widget_width_7", 0));
        assertEquals(200, app.getSharedPreferences("widget_prefs", 0).getInt("widget_height_7", 0));
    }
}
