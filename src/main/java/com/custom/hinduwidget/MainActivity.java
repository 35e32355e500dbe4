/*
 * The app's start, opened by the launcher and by both home-screen widgets. It keeps one chosen
 * date (today, or the year, month 1-12 and day extras of a month-widget cell tap) and reads the
 * saved city from CityManager, then fills five tabs from PanchangCalculator: the day's panchang
 * with its lagna table and tara bala, a month calendar with festivals, choghadiya and hora, the
 * kundali with study charts and Guna Milan, and the Hindu clock, compass, sankalpa, my tithis and
 * theme. All five tab layouts are inflated once into container_tab_content and the bottom nav
 * shows one at a time; refreshAll recomputes every tab after a date or city change.
 */
package com.custom.hinduwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;

/**
 * Every tab, dialog and timer reads and writes the fields below on the main thread. onCreate wires
 * all listeners before the first refreshAll, because the fill methods read spinners, views and
 * adapters that the setup methods create.
 */
public class MainActivity extends Activity {

    /**
     * TAB_LAYOUTS, NAV_ITEMS and tabs are parallel arrays. Index i of each is the same tab, and
     * index 0 is the panchang tab that onNewIntent and the calendar's view button jump to.
     */
    private static final int[] TAB_LAYOUTS = {
            R.layout.tab_panchang, R.layout.tab_calendar, R.layout.tab_choghadiya, R.layout.tab_kundali, R.layout.tab_more
    };
    /**
     * selectTab casts each of these to TextView to set its colour, so every nav item must be a
     * TextView.
     */
    private static final int[] NAV_ITEMS = {
            R.id.nav_item_panchang, R.id.nav_item_calendar, R.id.nav_item_choghadiya, R.id.nav_item_kundali, R.id.nav_item_more
    };
    /**
     * The festival chips and the FestivalItem.category each one keeps; "All" keeps every item.
     */
    private static final int[] FESTIVAL_CHIPS = {
            R.id.chip_fest_all, R.id.chip_fest_major, R.id.chip_fest_ekadashi, R.id.chip_fest_pradosh,
            R.id.chip_fest_purnima, R.id.chip_fest_sankashti
    };
    /**
     * FESTIVAL_CATEGORIES is parallel to FESTIVAL_CHIPS. The null first entry means no filter, and
     * the other strings must equal FestivalItem.category exactly, because showFestivals compares
     * them with equals.
     */
    private static final String[] FESTIVAL_CATEGORIES = {null, "Major", "Ekadashi", "Pradosh", "Purnima", "Sankashti"};
    /**
     * The add-tithi dialog's spinner shows these in this order, and the string at the chosen
     * position is what gets saved.
     */
    private static final String[] TITHI_CATEGORIES = {"Birthday", "Vrat", "Shraddha", "Other"};
    /**
     * The paksha spinner's position picks the string stored with a saved tithi, with 0 for Shukla
     * and 1 for Krishna.
     */
    private static final String[] PAKSHAS = {"Shukla", "Krishna"};

    /**
     * Each inflated tab stays attached to the container for the activity's life. selectTab only
     * switches visibility, so views keep their state between tab switches.
     */
    private final View[] tabs = new View[TAB_LAYOUTS.length];
    /**
     * Kept so that applyTheme can redraw the nav pill for the tab already on screen, rather than
     * resetting to the first tab.
     */
    private int selectedTab = 0;

    // The chosen date, month 1-12, and the month shown in the calendar tab.
    private int year, month, day;
    /**
     * The calendar's month is separate from the chosen date. shiftCalendarMonth moves only these
     * two, and setDate resets them to the chosen date's month.
     */
    private int calYear, calMonth;

    /**
     * Reloaded from CityManager on every refreshAll. Every fill method and the festival toggle
     * read the location and timezone from here.
     */
    private CityManager.City city;
    /**
     * This stays null until the first refreshAll. fillTaraBala checks for that, because spinner
     * selection callbacks can arrive independently of the date.
     */
    private PanchangCalculator.DayPanchang panchang;

    /**
     * Refetched by fillCalendarTab and setPurnimanta for the shown month. showFestivals only
     * filters this list and never fetches.
     */
    private List<PanchangCalculator.FestivalItem> monthFestivals = new ArrayList<>();
    /**
     * Holds a value from FESTIVAL_CATEGORIES, and null shows every festival.
     */
    private String festivalCategory = null;
    /**
     * Survives month changes, so each refetch uses the last toggle the user chose.
     */
    private boolean purnimanta = false;

    // null shows the chosen date's chart; otherwise the study chart of this person.
    private NotableChartsManager.NotablePerson studyPerson;
    /**
     * These are indices into RASHIS and NAKSHATRAS for Guna Milan. Each stays 0, the first entry,
     * until its button's picker sets it.
     */
    private int brideRashi, brideNakshatra, groomRashi, groomNakshatra;

    // Keeps the Hindu clock's digital line in step with its dial, every second while resumed.
    private final Handler clockHandler = new Handler(Looper.getMainLooper());
    /**
     * Each run re-posts itself one second later, so it loops until onPause removes it. onResume
     * starts the loop again.
     */
    private final Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            showHinduTime();
            clockHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FrameLayout container = findViewById(R.id.container_tab_content);
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < tabs.length; i++) {
            // The layout is inflated with attachToRoot false, so that the container's layout
            // params apply, and is then added explicitly. All five tabs end up stacked in the same
            // FrameLayout.
            tabs[i] = inflater.inflate(TAB_LAYOUTS[i], container, false);
            container.addView(tabs[i]);
            final int index = i;
            // index is a per-iteration copy, so each nav item's listener selects its own tab
            // rather than the loop's final value.
            findViewById(NAV_ITEMS[i]).setOnClickListener(v -> selectTab(index));
        }

        findViewById(R.id.btn_prev_day).setOnClickListener(v -> shiftDay(-1));
        findViewById(R.id.btn_next_day).setOnClickListener(v -> shiftDay(1));
        // An empty Intent has none of the extras, so readDate falls back to today for year, month
        // and day alike.
        findViewById(R.id.btn_today_jump).setOnClickListener(v -> readDate(new Intent()));
        findViewById(R.id.btn_city_chip).setOnClickListener(v -> showCityDialog());
        findViewById(R.id.btn_settings_app_bar).setOnClickListener(v -> showSettingsDialog());
        // The setup must run before readDate, because refreshAll → fillTaraBala reads the spinner
        // positions and the calendar fill reads the chip state these methods prepare.
        setupPanchangTab();
        setupCalendarTab();
        setupChoghadiyaTab();
        setupKundaliTab();
        setupMoreTab();

        // The date comes from the launching intent, which a month-widget cell tap fills with its
        // date.
        readDate(getIntent());
        // Applies the saved palette (window bars included) and shows the first tab.
        applyTheme();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so later getIntent calls see the latest widget tap
        // rather than the first launch.
        setIntent(intent);
        readDate(intent);
        // A new intent always lands on the panchang tab, whichever tab was open before.
        selectTab(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((VedicCompassView) findViewById(R.id.more_compass_view)).startListening();
        // The first tick runs as soon as the looper gets to it, and then once a second from
        // clockTicker itself.
        clockHandler.post(clockTicker);
    }

    @Override
    protected void onPause() {
        ((VedicCompassView) findViewById(R.id.more_compass_view)).stopListening();
        // The callbacks are removed before super.onPause, so no tick runs while paused. Without
        // this, the loop would keep posting forever.
        clockHandler.removeCallbacks(clockTicker);
        super.onPause();
    }

    // ——— Date, city and tabs ———

    /**
     * Takes the date from a month-widget cell's extras, or today for any that are missing.
     */
    private void readDate(Intent intent) {
        // Each extra falls back to today's value on its own. For example, an intent carrying only
        // day 5 gives the current year and month with day 5. The month extra is 1-12, hence the +1
        // on Calendar.MONTH.
        Calendar now = Calendar.getInstance();
        setDate(intent.getIntExtra("year", now.get(Calendar.YEAR)),
                intent.getIntExtra("month", now.get(Calendar.MONTH) + 1),
                intent.getIntExtra("day", now.get(Calendar.DAY_OF_MONTH)));
    }

    private void shiftDay(int delta) {
        Calendar cal = Calendar.getInstance();
        // Calendar months are 0-based, hence month - 1. add() rolls across month and year ends, so
        // the first of a month with delta -1 gives the last day of the previous month.
        cal.set(year, month - 1, day);
        cal.add(Calendar.DAY_OF_MONTH, delta);
        setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Setting the date also snaps the calendar tab back to that month and recomputes every tab.
     * Any day shift, widget tap or today jump therefore shows a consistent state.
     */
    private void setDate(int y, int m, int d) {
        year = y;
        month = m;
        day = d;
        calYear = y;
        calMonth = m;
        refreshAll();
    }

    private void refreshAll() {
        // The city is re-read here on every refresh, so a city saved from the dialog takes effect
        // in every tab.
        city = CityManager.getSelectedCity(this);
        // The day's panchang is computed once here. All five fill calls after it read this shared
        // result, so it must be assigned before they run.
        panchang = PanchangCalculator.calculatePanchang(year, month, day, city.latitude, city.longitude);
        setText(R.id.txt_app_bar_city, city.name);
        setText(R.id.txt_header_gregorian, formatDate(year, month, day));
        setText(R.id.txt_header_hindu_date, panchang.hinduMonth + " " + panchang.paksha + " " + panchang.tithiName
                + " • Vikram Samvat " + panchang.vikramSamvat);
        fillPanchangTab();
        fillCalendarTab();
        fillChoghadiyaTab();
        fillKundaliTab();
        fillMoreTab();
    }

    /**
     * Selecting a tab changes only visibility and nav styling. The palette is fetched each time,
     * so the pill and text colours follow a theme change.
     */
    private void selectTab(int index) {
        selectedTab = index;
        ThemeManager.JapanesePalette palette = ThemeManager.getActivePalette(this);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < tabs.length; i++) {
            boolean selected = i == index;
            tabs[i].setVisibility(selected ? View.VISIBLE : View.GONE);
            TextView nav = findViewById(NAV_ITEMS[i]);
            nav.setSelected(selected);
            nav.setBackground(selected ? ThemeManager.createPillIndicator(palette.primaryContainer, density) : null);
            nav.setTextColor(selected ? palette.onPrimaryContainer : palette.onSurfaceVariant);
        }
    }

    private void showCityDialog() {
        // The city list is loaded before searchCities, which searches it. The dialog opens with
        // the first 50 matches for an empty query.
        CityManager.loadCitiesFromAssets(this);
        Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.select_city);
        dialog.setContentView(R.layout.dialog_city_search);
        // This list is the adapter's backing list. The search watcher clears and refills it in
        // place and then calls notifyDataSetChanged, so the adapter never needs replacing.
        List<CityManager.City> shown = new ArrayList<>(CityManager.searchCities("", 50));
        ArrayAdapter<CityManager.City> adapter = new ArrayAdapter<CityManager.City>(this, R.layout.item_city_row, R.id.city_row_name, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base ArrayAdapter fills city_row_name from the item's toString. Only the
                // details line is set here, with coordinates to 4 decimals followed by the
                // timezone.
                View row = super.getView(position, convertView, parent);
                CityManager.City c = getItem(position);
                ((TextView) row.findViewById(R.id.city_row_details)).setText(String.format(Locale.US,
                        "%.4f, %.4f • %s", c.latitude, c.longitude, c.timezone));
                return row;
            }
        };
        ListView list = dialog.findViewById(R.id.dialog_city_listview);
        list.setAdapter(adapter);
        ((EditText) dialog.findViewById(R.id.dialog_search_city_input)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                shown.clear();
                shown.addAll(CityManager.searchCities(s.toString(), 50));
                adapter.notifyDataSetChanged();
            }
        });
        // position indexes the current filtered list, so the saved city is the row the user
        // actually sees.
        list.setOnItemClickListener((parent, view, position, id) -> {
            CityManager.saveSelectedCity(this, shown.get(position));
            dialog.dismiss();
            // The refresh comes after the save, because refreshAll re-reads the selected city.
            // Each placed daily widget is then redrawn so it shows the new location.
            refreshAll();
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            for (int widgetId : manager.getAppWidgetIds(new ComponentName(this, DailyPanchangWidgetProvider.class))) {
                DailyPanchangWidgetProvider.updateWidget(this, manager, widgetId);
            }
        });
        dialog.findViewById(R.id.dialog_btn_city_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    // ——— Panchang tab: the day, its lagna table and tara bala ———

    private void setupPanchangTab() {
        // Both spinners share one listener. A change to either recomputes tara bala from both
        // current positions, which index into RASHIS and NAKSHATRAS.
        Spinner rashi = findViewById(R.id.spinner_chandra_rashi);
        Spinner nakshatra = findViewById(R.id.spinner_tara_nakshatra);
        rashi.setAdapter(spinnerAdapter(PanchangCalculator.RASHIS));
        nakshatra.setAdapter(spinnerAdapter(PanchangCalculator.NAKSHATRAS));
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fillTaraBala();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        };
        rashi.setOnItemSelectedListener(listener);
        nakshatra.setOnItemSelectedListener(listener);
    }

    private void fillPanchangTab() {
        PanchangCalculator.DayPanchang p = panchang;
        // Every line in this method reads the panchang that refreshAll computed for the chosen
        // date and city.
        setText(R.id.panchang_txt_tithi_name, "Tithi: " + p.paksha + " " + p.tithiName);
        setText(R.id.panchang_txt_tithi_endtime, "Tithi ends " + p.tithiEndTimeStr);
        setText(R.id.panchang_txt_nakshatra_name, "Nakshatra: " + p.nakshatra + " (Pada " + p.nakshatraPada + ")");
        setText(R.id.panchang_txt_nakshatra_endtime, "Nakshatra ends " + p.nakshatraEndTimeStr);
        setText(R.id.panchang_txt_yoga_name, "Yoga: " + p.yoga);
        setText(R.id.panchang_txt_yoga_endtime, "Yoga ends " + p.yogaEndTimeStr);
        setText(R.id.panchang_txt_karana_name, "Karana: " + p.karana1 + ", " + p.karana2);
        setText(R.id.panchang_txt_karana_endtime, "Karanas end " + p.karana1EndTimeStr + ", " + p.karana2EndTimeStr);
        setText(R.id.panchang_txt_vaara, "Vaar: " + p.vaarName);
        // The first hora of a day is always its weekday's own planet.
        setText(R.id.panchang_txt_vaara_lord, "Vaar lord: " + p.dayHoras.get(0).lord);
        setText(R.id.panchang_txt_masapaksha, "Masa: " + p.hinduMonth + " (Amanta), " + p.purnimantaMonth
                + " (Purnimanta) • " + p.paksha + " Paksha");
        setText(R.id.panchang_txt_samvat, "Vikram Samvat " + p.vikramSamvat + " • Saka " + p.sakaSamvat + " • " + p.samvatsara);
        ((ImageView) findViewById(R.id.panchang_moon_icon)).setImageResource(p.moonDrawableResId);
        // The illumination percentage is rounded to a whole number, so 49.6 shows as 50%.
        setText(R.id.panchang_txt_moon_illum, Math.round(p.moonIlluminationPercent) + "% illuminated");
        setText(R.id.panchang_txt_sunrise, "Sunrise " + p.sunriseStr);
        setText(R.id.panchang_txt_sunset, "Sunset " + p.sunsetStr);
        setText(R.id.panchang_txt_moonrise, "Moonrise " + p.moonriseStr);
        setText(R.id.panchang_txt_moonset, "Moonset " + p.moonsetStr);
        setText(R.id.panchang_txt_day_night_len, "Day " + p.dayLengthStr + " • Night " + p.nightLengthStr);
        setText(R.id.panchang_txt_rahukaal, "Rahu Kaal " + p.muhurta.rahuKaal);
        setText(R.id.panchang_txt_yamagand, "Yamaganda " + p.muhurta.yamagand);
        setText(R.id.panchang_txt_gulika, "Gulika " + p.muhurta.gulika);
        setText(R.id.panchang_txt_abhijit, "Abhijit " + p.muhurta.abhijit);
        setText(R.id.panchang_txt_amrit_kaal, "Amrit Kaal " + p.muhurta.amritKaal);
        setText(R.id.panchang_txt_brahma, "Brahma Muhurta " + p.muhurta.brahmaMuhurta);
        setText(R.id.panchang_txt_vijaya, "Vijaya " + p.muhurta.vijayaMuhurta);
        setText(R.id.panchang_txt_godhuli, "Godhuli " + p.muhurta.godhuliMuhurta);
        setText(R.id.panchang_txt_nishita, "Nishita " + p.muhurta.nishitaKaal);
        PanchangCalculator.AvakahadaChakra a = p.avakahada;
        setText(R.id.panchang_txt_avakahada, "Avakahada: Gana " + a.gana + " • Yoni " + a.yoni + " • Nadi " + a.nadi
                + " • Varna " + a.varna + " • Paya " + a.paya + " • Rashi lord " + a.rashiSwami
                + " • Nakshatra lord " + a.nakshatraSwami + " • Akshara " + a.janmaAkshara);
        ((VisualMuhurtaTimelineView) findViewById(R.id.panchang_muhurta_timeline)).setMuhurtaData(p);

        LinearLayout table = findViewById(R.id.panchang_lagna_table_container);
        // Old rows are removed first, so refilling on a date or city change does not stack a
        // second table.
        table.removeAllViews();
        // This text stays if no span is flagged current.
        String active = "Current lagna: none";
        for (PanchangCalculator.LagnaSpan span : PanchangCalculator.calculateLagnaTable(year, month, day, city.latitude, city.longitude)) {
            String line = span.rashiSymbol + " " + span.rashiName + "  " + span.startTimeStr + " - " + span.endTimeStr;
            // The badge takes the last span flagged isCurrent and names its end time. That same
            // row is highlighted through row().
            if (span.isCurrent) active = "Current lagna: " + span.rashiName + " until " + span.endTimeStr;
            table.addView(row(line, span.isCurrent));
        }
        setText(R.id.panchang_txt_active_lagna_badge, active);
        // Tara bala is recomputed because the day's moon nakshatra and rashi changed with the
        // date.
        fillTaraBala();
    }

    private void fillTaraBala() {
        // The first spinner callback can come before any panchang exists, so this returns early
        // with nothing to compare against.
        if (panchang == null) return;
        int birthRashi = ((Spinner) findViewById(R.id.spinner_chandra_rashi)).getSelectedItemPosition();
        int birthNakshatra = ((Spinner) findViewById(R.id.spinner_tara_nakshatra)).getSelectedItemPosition();
        // The birth indices come first, then the chosen day's moon nakshatra and rashi. The
        // result's explanation text is shown as is.
        PanchangCalculator.TaraChandraBala bala = PanchangCalculator.calculateTaraChandraBala(
                birthNakshatra, birthRashi, panchang.nakshatraIndex, panchang.chandraRashiIndex);
        setText(R.id.panchang_txt_tara_result, bala.explanation);
    }

    // ——— Calendar tab: the month grid and its festivals ———

    private void setupCalendarTab() {
        findViewById(R.id.cal_btn_prev_month).setOnClickListener(v -> shiftCalendarMonth(-1));
        findViewById(R.id.cal_btn_next_month).setOnClickListener(v -> shiftCalendarMonth(1));
        for (int i = 0; i < FESTIVAL_CHIPS.length; i++) {
            // Each chip captures its own category from the parallel array. A tap sets the filter
            // and redraws the list without refetching festivals.
            final String category = FESTIVAL_CATEGORIES[i];
            findViewById(FESTIVAL_CHIPS[i]).setOnClickListener(v -> {
                festivalCategory = category;
                showFestivals();
            });
        }
        // The Amavasyant and Purnimant buttons only switch the month reckoning passed to
        // getMonthFestivals.
        findViewById(R.id.toggle_amavasyant).setOnClickListener(v -> setPurnimanta(false));
        findViewById(R.id.toggle_purnimant).setOnClickListener(v -> setPurnimanta(true));
    }

    private void shiftCalendarMonth(int delta) {
        Calendar cal = Calendar.getInstance();
        // Anchoring on day 1 keeps add(MONTH) from overflowing a short month, so a month step
        // always lands on the next or previous month. December plus one gives January of the next
        // year.
        cal.set(calYear, calMonth - 1, 1);
        cal.add(Calendar.MONTH, delta);
        calYear = cal.get(Calendar.YEAR);
        calMonth = cal.get(Calendar.MONTH) + 1;
        // Only the calendar tab is redrawn. The chosen date and the other tabs stay as they were.
        fillCalendarTab();
    }

    private void setPurnimanta(boolean value) {
        purnimanta = value;
        // The festivals are refetched for the shown month with the new reckoning. The day grid
        // itself is left as it is.
        monthFestivals = PanchangCalculator.getMonthFestivals(calYear, calMonth, city.latitude, city.longitude, purnimanta);
        showFestivals();
    }

    private void fillCalendarTab() {
        Calendar cal = Calendar.getInstance();
        cal.set(calYear, calMonth - 1, 1);
        // With the calendar on the 1st, getActualMaximum gives 28 to 31 for this month and year.
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK is 1 for Sunday, so this is the number of empty cells before the 1st in a
        // Sunday-first grid. A month starting on Wednesday (4) gets 3 blanks.
        int blanks = cal.get(Calendar.DAY_OF_WEEK) - 1;
        setText(R.id.cal_txt_month_title, new SimpleDateFormat("MMMM yyyy", Locale.US).format(cal.getTime()));

        TableLayout grid = findViewById(R.id.cal_table_grid);
        // The whole grid, header row included, is rebuilt on every call.
        grid.removeAllViews();
        TableRow week = new TableRow(this);
        for (int name : new int[]{R.string.sun, R.string.mon, R.string.tue, R.string.wed, R.string.thu, R.string.fri, R.string.sat}) {
            TextView heading = new TextView(this);
            heading.setText(name);
            heading.setGravity(Gravity.CENTER);
            week.addView(heading);
        }
        grid.addView(week);
        PanchangCalculator.DayPanchang first = null, last = null;
        // Slots run over the blanks and then the days. A new row starts at every multiple of 7, so
        // slot 7 opens the second week.
        for (int slot = 0; slot < blanks + daysInMonth; slot++) {
            if (slot % 7 == 0) {
                week = new TableRow(this);
                grid.addView(week);
            }
            if (slot < blanks) {
                // Empty Views fill the leading cells so that day 1 sits under its weekday.
                week.addView(new View(this));
                continue;
            }
            // This maps a slot back to a day of the month. With 3 blanks, slot 3 is day 1.
            final int d = slot - blanks + 1;
            // A full panchang is computed for each day of the month, 28 to 31 calls per fill. Each
            // cell gets its own result.
            final PanchangCalculator.DayPanchang p = PanchangCalculator.calculatePanchang(calYear, calMonth, d, city.latitude, city.longitude);
            // first and last keep the panchangs of day 1 and the final day for the subtitle's
            // Hindu month range.
            if (first == null) first = p;
            last = p;
            View cell = getLayoutInflater().inflate(R.layout.item_calendar_cell, week, false);
            ((TextView) cell.findViewById(R.id.cell_txt_day)).setText(String.valueOf(d));
            ((TextView) cell.findViewById(R.id.cell_txt_tithi)).setText(p.getDisplayOccasion());
            // The highlight is drawn only when the shown month contains the chosen date.
            if (calYear == year && calMonth == month && d == day) {
                cell.setBackground(ThemeManager.createCardHighlight(ThemeManager.getActivePrimary(this),
                        ThemeManager.getActivePrimaryContainer(this), getResources().getDisplayMetrics().density));
            }
            // The listener captures this cell's own day and panchang, so the preview needs no
            // recomputation.
            cell.setOnClickListener(v -> showSelectedDay(d, p));
            week.addView(cell);
        }
        // This dereference is safe, because every month has at least 28 days and the loop has set
        // both first and last.
        setText(R.id.cal_txt_hindu_month_subtitle, first.hinduMonth + " – " + last.hinduMonth + " (Amanta) • Vikram Samvat " + first.vikramSamvat);
        // The old day preview is hidden, since the grid it came from has just been replaced.
        findViewById(R.id.cal_card_selected_date_preview).setVisibility(View.GONE);
        monthFestivals = PanchangCalculator.getMonthFestivals(calYear, calMonth, city.latitude, city.longitude, purnimanta);
        showFestivals();
    }

    private void showSelectedDay(int d, PanchangCalculator.DayPanchang p) {
        findViewById(R.id.cal_card_selected_date_preview).setVisibility(View.VISIBLE);
        setText(R.id.cal_sel_txt_date, formatDate(calYear, calMonth, d));
        setText(R.id.cal_sel_txt_tithi, p.hinduMonth + " " + p.paksha + " " + p.tithiName);
        setText(R.id.cal_sel_txt_summary, "Nakshatra " + p.nakshatra + " • Yoga " + p.yoga + " • Sunrise " + p.sunriseStr
                + (p.hasFestival() ? " • " + p.specialOccasionFull : ""));
        // The shown month is copied at tap time, so the button opens the tapped day even if the
        // user then changes month. Each tap replaces the button's listener.
        final int y = calYear, m = calMonth;
        findViewById(R.id.cal_btn_view_panchang).setOnClickListener(v -> {
            setDate(y, m, d);
            // setDate recomputes every tab, and the view then switches to the panchang tab.
            selectTab(0);
        });
    }

    private void showFestivals() {
        LinearLayout list = findViewById(R.id.cal_festivals_list);
        list.removeAllViews();
        for (PanchangCalculator.FestivalItem item : monthFestivals) {
            // A null filter passes every item. Otherwise only items whose category equals the
            // filter string are shown.
            if (festivalCategory == null || festivalCategory.equals(item.category)) {
                list.addView(row(item.dateStr + " • " + item.name + "\n" + item.tithiStr, false));
            }
        }
    }

    // ——— Choghadiya tab ———

    private void setupChoghadiyaTab() {
        findViewById(R.id.toggle_btn_choghadiya).setOnClickListener(v -> showChoghadiya(true));
        findViewById(R.id.toggle_btn_hora).setOnClickListener(v -> showChoghadiya(false));
    }

    /**
     * Exactly one of the two containers is visible. The argument picks choghadiya (true) or hora
     * (false).
     */
    private void showChoghadiya(boolean choghadiya) {
        findViewById(R.id.container_choghadiya).setVisibility(choghadiya ? View.VISIBLE : View.GONE);
        findViewById(R.id.container_hora).setVisibility(choghadiya ? View.GONE : View.VISIBLE);
    }

    private void fillChoghadiyaTab() {
        PanchangCalculator.DayPanchang p = panchang;
        // The day and night lists come from the same panchang. Their rows are rebuilt on every
        // refresh.
        fillChoghadiyaList(R.id.chog_list_day, p.dayChoghadiya);
        fillChoghadiyaList(R.id.chog_list_night, p.nightChoghadiya);
        // The hero card shows the period the panchang marks as active.
        PanchangCalculator.ChoghadiyaPeriod ch = p.activeChoghadiya;
        setText(R.id.chog_hero_txt_name, "Now: " + ch.name);
        setText(R.id.chog_hero_txt_timerange, ch.startTimeStr + " - " + ch.endTimeStr);
        setText(R.id.chog_hero_txt_lord, ch.lord);
        setText(R.id.chog_hero_badge_nature, ch.nature);

        fillHoraList(R.id.hora_list_day, p.dayHoras);
        fillHoraList(R.id.hora_list_night, p.nightHoras);
        // The hora card follows the same pattern as the choghadiya card, using the panchang's
        // active hora.
        PanchangCalculator.HoraPeriod hp = p.activeHora;
        ((ImageView) findViewById(R.id.hora_hero_icon)).setImageResource(hp.iconResId);
        setText(R.id.hora_hero_txt_name, "Now: Hora " + hp.hourNumber + " • " + hp.planetSanskrit);
        setText(R.id.hora_hero_txt_timerange, hp.startTimeStr + " - " + hp.endTimeStr);
        setText(R.id.hora_hero_txt_lord, hp.lord);
        setText(R.id.hora_hero_badge_nature, hp.nature);
    }

    private void fillChoghadiyaList(int listId, List<PanchangCalculator.ChoghadiyaPeriod> periods) {
        LinearLayout list = findViewById(listId);
        // The list is emptied first, so only the current panchang's periods remain.
        list.removeAllViews();
        for (PanchangCalculator.ChoghadiyaPeriod ch : periods) {
            View row = getLayoutInflater().inflate(R.layout.item_choghadiya_row, list, false);
            ((TextView) row.findViewById(R.id.chog_row_name)).setText((ch.isCurrent ? "▶ " : "") + ch.name);
            ((TextView) row.findViewById(R.id.chog_row_time)).setText(ch.startTimeStr + " - " + ch.endTimeStr);
            ((TextView) row.findViewById(R.id.chog_row_nature)).setText(ch.nature);
            ((TextView) row.findViewById(R.id.chog_row_lord)).setText(ch.lord);
            // Rows are freshly inflated each time, so rows that are not current keep the layout's
            // own background.
            markCurrent(row, ch.isCurrent);
            list.addView(row);
        }
    }

    private void fillHoraList(int listId, List<PanchangCalculator.HoraPeriod> horas) {
        LinearLayout list = findViewById(listId);
        list.removeAllViews();
        for (PanchangCalculator.HoraPeriod hp : horas) {
            View row = getLayoutInflater().inflate(R.layout.item_hora_row, list, false);
            ((ImageView) row.findViewById(R.id.hora_row_icon)).setImageResource(hp.iconResId);
            ((TextView) row.findViewById(R.id.hora_row_name)).setText((hp.isCurrent ? "▶ " : "") + "Hora " + hp.hourNumber + " • " + hp.planetSanskrit);
            ((TextView) row.findViewById(R.id.hora_row_time)).setText(hp.startTimeStr + " - " + hp.endTimeStr);
            ((TextView) row.findViewById(R.id.hora_row_nature)).setText(hp.nature);
            ((TextView) row.findViewById(R.id.hora_row_desc)).setText(hp.lord);
            markCurrent(row, hp.isCurrent);
            list.addView(row);
        }
    }

    // ——— Kundali tab: chart, study charts and Guna Milan ———

    private void setupKundaliTab() {
        // toggles and charts are parallel arrays. The button at index i shows chart i and hides
        // the other two.
        int[] toggles = {R.id.toggle_btn_north_kundali, R.id.toggle_btn_south_kundali, R.id.toggle_btn_east_kundali};
        int[] charts = {R.id.kundali_chart_view, R.id.kundali_south_chart_view, R.id.kundali_east_chart_view};
        for (int i = 0; i < toggles.length; i++) {
            final int shown = i;
            findViewById(toggles[i]).setOnClickListener(v -> {
                for (int j = 0; j < charts.length; j++) {
                    findViewById(charts[j]).setVisibility(j == shown ? View.VISIBLE : View.GONE);
                }
            });
        }
        findViewById(R.id.btn_study_charts).setOnClickListener(v -> {
            // The dialog's item index maps straight back into people, because the names array is
            // built in the same order.
            List<NotableChartsManager.NotablePerson> people = NotableChartsManager.getAllCharts();
            String[] names = new String[people.size()];
            for (int i = 0; i < names.length; i++) names[i] = people.get(i).toString();
            new AlertDialog.Builder(this).setTitle("Study charts").setItems(names, (dialog, which) -> {
                studyPerson = people.get(which);
                // Choosing a person redraws only the kundali tab, now from that person's birth
                // data.
                fillKundaliTab();
            }).show();
        });
        findViewById(R.id.btn_reset_study_chart).setOnClickListener(v -> {
            // Clearing the study person returns the tab to the chosen date's chart.
            studyPerson = null;
            fillKundaliTab();
        });
        // Each picker writes its index into the matching field through the IntConsumer and
        // relabels its own button.
        findViewById(R.id.btn_bride_rashi).setOnClickListener(v -> pick((Button) v, "Bride rashi", PanchangCalculator.RASHIS, i -> brideRashi = i));
        findViewById(R.id.btn_bride_nakshatra).setOnClickListener(v -> pick((Button) v, "Bride nakshatra", PanchangCalculator.NAKSHATRAS, i -> brideNakshatra = i));
        findViewById(R.id.btn_groom_rashi).setOnClickListener(v -> pick((Button) v, "Groom rashi", PanchangCalculator.RASHIS, i -> groomRashi = i));
        findViewById(R.id.btn_groom_nakshatra).setOnClickListener(v -> pick((Button) v, "Groom nakshatra", PanchangCalculator.NAKSHATRAS, i -> groomNakshatra = i));
        findViewById(R.id.btn_calculate_guna_milan).setOnClickListener(v -> {
            // The groom's values are passed first and the bride's second. Indices still at 0 use
            // the first rashi and nakshatra.
            PanchangCalculator.GunaMilanResult res = PanchangCalculator.calculateGunaMilan(groomRashi, groomNakshatra, brideRashi, brideNakshatra);
            findViewById(R.id.layout_guna_milan_result).setVisibility(View.VISIBLE);
            // The result panel is revealed on the first calculation and then stays visible.
            setText(R.id.txt_guna_total_score, res.totalPoints + " / 36 • " + res.verdict);
            setText(R.id.txt_guna_breakdown, res.breakdown);
            setText(R.id.txt_guna_dosha_status, "Bhakoot Dosha: " + (res.hasBhakootDosha ? "Yes" : "No")
                    + " • Nadi Dosha: " + (res.hasNadiDosha ? "Yes" : "No"));
        });
    }

    private void pick(Button button, String title, String[] items, IntConsumer onPick) {
        // which is the tapped index into items. It is stored through onPick and echoed on the
        // button, so the label always shows the current choice.
        new AlertDialog.Builder(this).setTitle(title).setItems(items, (dialog, which) -> {
            onPick.accept(which);
            button.setText(title + ": " + items[which]);
        }).show();
    }

    private void fillKundaliTab() {
        PanchangCalculator.DayPanchang chart;
        NotableChartsManager.NotablePerson person = studyPerson;
        if (person == null) {
            Calendar now = Calendar.getInstance();
            // With no study person, the chart is cast for the chosen date at the device's current
            // hour and minute, using the selected city's offset, coordinates and name.
            chart = PanchangCalculator.calculateHoroscope(year, month, day, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                    city.timezoneOffsetHours, city.latitude, city.longitude, city.name);
            setText(R.id.kundali_txt_chart_type_badge, String.format(Locale.US, "Chart of %s, %02d:%02d • %s",
                    formatDate(year, month, day), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), city.name));
        } else {
            // A study chart uses the person's own birth date, time, offset and place, and ignores
            // the chosen date and city.
            chart = PanchangCalculator.calculateHoroscope(person.year, person.month, person.day, person.hour, person.minute,
                    person.offsetHours, person.lat, person.lon, person.place);
            setText(R.id.kundali_txt_chart_type_badge, "Study chart: " + person.nameEn + " • " + person.getFormattedDate());
        }
        ((NorthIndianKundaliView) findViewById(R.id.kundali_chart_view)).setPanchangData(chart);
        ((SouthIndianKundaliView) findViewById(R.id.kundali_south_chart_view)).setPanchangData(chart);
        ((EastIndianKundaliView) findViewById(R.id.kundali_east_chart_view)).setPanchangData(chart);

        LinearLayout grahas = findViewById(R.id.kundali_graha_list);
        grahas.removeAllViews();
        // There is one row per entry in chart.planets, in the list's order.
        for (PanchangCalculator.PlanetPosition pos : chart.planets) {
            View row = getLayoutInflater().inflate(R.layout.item_graha_row, grahas, false);
            ((ImageView) row.findViewById(R.id.graha_row_icon)).setImageResource(pos.iconResId);
            ((TextView) row.findViewById(R.id.graha_row_name)).setText(pos.sanskritName + " (" + pos.name + ")");
            ((TextView) row.findViewById(R.id.graha_row_rashi)).setText(pos.rashiSymbol + " " + pos.rashiName + " " + pos.getFormattedPosition());
            ((TextView) row.findViewById(R.id.graha_row_nakshatra)).setText(pos.nakshatraName);
            ((TextView) row.findViewById(R.id.graha_row_pada)).setText("Pada " + pos.pada + " (" + pos.padaSyllable + ")");
            // The badge text is fixed, and only retrograde planets show it.
            TextView retro = row.findViewById(R.id.graha_row_badge_retro);
            retro.setText("Retrograde (R)");
            retro.setVisibility(pos.isRetrograde ? View.VISIBLE : View.GONE);
            grahas.addView(row);
        }

        // calculatePlanets always puts the Lagna first.
        PanchangCalculator.PlanetPosition lagna = chart.planets.get(0);
        PanchangCalculator.AvakahadaChakra a = chart.avakahada;
        setText(R.id.kundali_txt_lagna, "Lagna: " + lagna.rashiSymbol + " " + lagna.rashiName + " " + lagna.getFormattedPosition());
        setText(R.id.kundali_txt_dasha_balance, chart.vimshottariDashaBalance);
        setText(R.id.kundali_txt_kuja_dosha, chart.kujaDoshaStatus);
        setText(R.id.kundali_txt_avakahada_rashi, "Rashi: " + chart.chandraRashiFull + " • Lord " + a.rashiSwami);
        setText(R.id.kundali_txt_avakahada_nakshatra, "Nakshatra: " + chart.nakshatra + " (Pada " + chart.nakshatraPada + ") • Lord " + a.nakshatraSwami);
        setText(R.id.kundali_txt_avakahada_name, "Name syllable: " + a.janmaAkshara);
        setText(R.id.kundali_txt_avakahada_gyn, "Gana " + a.gana + " • Yoni " + a.yoni + " • Nadi " + a.nadi);
        setText(R.id.kundali_txt_avakahada_vvp, "Varna " + a.varna + " • Vashya " + a.vashya + " • Paya " + a.paya);

        // The Ashtakavarga is computed from the same planets, taking the lagna's rashi index as
        // reference.
        PanchangCalculator.AshtakavargaResult ashtaka = PanchangCalculator.calculateAshtakavarga(chart.planets, lagna.rashiIndex);
        GridLayout grid = findViewById(R.id.kundali_ashtaka_grid);
        grid.removeAllViews();
        // Cell i is rashi i, and the rashi with the most bindus is highlighted.
        for (int i = 0; i < 12; i++) {
            TextView cell = row(PanchangCalculator.RASHIS[i] + "\n" + ashtaka.sarvashtakavarga[i], i == ashtaka.strongestHouse);
            cell.setPadding(8, 8, 8, 8);
            grid.addView(cell);
        }
        setText(R.id.kundali_txt_ashtaka_total_badge, "Sarvashtakavarga total " + ashtaka.totalBindus);
        setText(R.id.kundali_txt_ashtaka_summary, "Strongest: " + PanchangCalculator.RASHIS[ashtaka.strongestHouse] + " (" + ashtaka.maxBindus
                + ") • Weakest: " + PanchangCalculator.RASHIS[ashtaka.weakestHouse] + " (" + ashtaka.minBindus + ")");

        // Shadbala receives the whole chart as well as the planets and lagna rashi.
        PanchangCalculator.ShadbalaResult shadbala = PanchangCalculator.calculateShadbala(chart.planets, lagna.rashiIndex, chart);
        LinearLayout balas = findViewById(R.id.kundali_shadbala_list);
        balas.removeAllViews();
        // ps == strongestPlanet compares references, so only the result's own strongest entry gets
        // the highlight.
        for (PanchangCalculator.PlanetShadbala ps : shadbala.planets) {
            balas.addView(row(String.format(Locale.US, "%s (%s): %.2f of %.1f rupas%s", ps.sanskritName, ps.name,
                    ps.totalRupas, ps.minRequiredRupas, ps.meetsRequirement ? "" : " • weak"), ps == shadbala.strongestPlanet));
        }
        setText(R.id.kundali_txt_shadbala_strongest_badge, "Strongest: " + shadbala.strongestPlanet.sanskritName
                + " (" + shadbala.strongestPlanet.name + ")");

        // Sade Sati: the chart's Moon rashi against today's Saturn rashi.
        Calendar today = Calendar.getInstance();
        // Saturn is taken from today's sky, not from the chosen date or the study chart.
        PanchangCalculator.DayPanchang now = PanchangCalculator.calculatePanchang(today.get(Calendar.YEAR),
                today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), city.latitude, city.longitude);
        // If no planet named "Saturn" is found, the index stays 0, the first rashi.
        int saturnRashi = 0;
        for (PanchangCalculator.PlanetPosition pos : now.planets) {
            // The match is on the English name, and the last match wins.
            if ("Saturn".equals(pos.name)) saturnRashi = pos.rashiIndex;
        }
        // The Moon rashi comes from the chart being shown, so a study chart gets Sade Sati against
        // today's Saturn.
        PanchangCalculator.SadeSatiResult sadeSati = PanchangCalculator.calculateSadeSati(chart.chandraRashiIndex, saturnRashi);
        setText(R.id.kundali_txt_sade_sati_badge, sadeSati.phase + " • " + sadeSati.phaseHindi);
        setText(R.id.kundali_txt_sade_sati_description, sadeSati.statusDescription);
    }

    // ——— More tab: clock, compass, sankalpa, my tithis and theme ———

    private void setupMoreTab() {
        VedicCompassView compass = findViewById(R.id.more_compass_view);
        // Each heading update rewrites four lines. The azimuth is rounded to whole degrees, so
        // 93.4 shows as 93°.
        compass.setOnHeadingChangeListener((azimuth, direction, isManual) -> {
            setText(R.id.more_txt_compass_heading, String.format(Locale.US, "%.0f° %s • %s", azimuth, direction.nameEnglish, direction.nameHindi));
            setText(R.id.more_txt_compass_dikpala, "Dikpala " + direction.dikpala + " • " + direction.grahaLord + " • " + direction.element);
            setText(R.id.more_txt_compass_vastu, direction.vastuTip);
            setText(R.id.more_compass_live_badge, isManual ? "Manual" : "Live");
        });
        // This leaves the manual heading and returns to the live sensor. The badge flips back to
        // Live on the next update.
        findViewById(R.id.more_btn_compass_live_reset).setOnClickListener(v -> compass.resetToLiveSensor());
        findViewById(R.id.more_btn_copy_sankalpa).setOnClickListener(v -> {
            // The copied text is the Sanskrit sankalpa, a blank line, then the English one, taken
            // from what is currently shown.
            String text = ((TextView) findViewById(R.id.more_txt_sankalpa_sanskrit)).getText() + "\n\n"
                    + ((TextView) findViewById(R.id.more_txt_sankalpa_english)).getText();
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Sankalpa", text));
            Toast.makeText(this, "Sankalpa copied", Toast.LENGTH_SHORT).show();
        });
        findViewById(R.id.more_btn_add_tithi).setOnClickListener(v -> showAddTithiDialog());
    }

    private void fillMoreTab() {
        // The clock is redrawn at once for the new date, without waiting for the next tick.
        showHinduTime();
        setText(R.id.more_txt_ishtakaal, "Ishtakaal " + panchang.ishtakaalStr);
        ((VedicCompassView) findViewById(R.id.more_compass_view)).setDeclinationFromLocation(city.latitude, city.longitude, 0);
        // Both sankalpa texts are built from the chosen date's panchang and the city name.
        setText(R.id.more_txt_sankalpa_sanskrit, PanchangCalculator.getDailySankalpaMantra(panchang, city.name));
        setText(R.id.more_txt_sankalpa_english, PanchangCalculator.getDailySankalpaEnglish(panchang, city.name));
        showMyTithis();
    }

    /**
     * Sets the dial to the chosen day's sunrise and sunset, which also moves its hands to now, and
     * writes the same ghati, pala and vipala in the digital line.
     */
    private void showHinduTime() {
        // This runs from fillMoreTab and once a second from clockTicker. Both read the chosen
        // date's sunrise and sunset from panchang.
        HinduClockView clock = findViewById(R.id.more_hindu_clock_view);
        clock.setSunriseSunset(panchang.sunriseHour, panchang.sunsetHour);
        // Each value is padded to two digits, so 7 shows as 07.
        setText(R.id.more_txt_hindu_time_digital, String.format(Locale.US, "%02d ghati : %02d pala : %02d vipala",
                clock.getGhati(), clock.getPala(), clock.getVipala()));
    }

    private void showMyTithis() {
        LinearLayout list = findViewById(R.id.more_my_tithi_list);
        list.removeAllViews();
        // The list is reloaded from MyTithiManager on each call, so it reflects saves and deletes.
        for (MyTithiManager.TithiEvent ev : MyTithiManager.loadEvents(this)) {
            TextView item = row(ev.title + " (" + ev.category + ")\n" + ev.getTithiDescription(), false);
            // Tapping an item asks before deleting it. On Delete, the event is removed by id and
            // the list is rebuilt.
            item.setOnClickListener(v -> new AlertDialog.Builder(this).setTitle("Delete " + ev.title + "?")
                    .setPositiveButton("Delete", (dialog, which) -> {
                        MyTithiManager.deleteEvent(this, ev.id);
                        showMyTithis();
                    })
                    .setNegativeButton("Cancel", null)
                    .show());
            list.addView(item);
        }
    }

    private void showAddTithiDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_add_tithi);
        Spinner category = dialog.findViewById(R.id.spinner_tithi_category);
        Spinner hinduMonth = dialog.findViewById(R.id.spinner_tithi_month);
        Spinner paksha = dialog.findViewById(R.id.spinner_tithi_paksha);
        Spinner tithi = dialog.findViewById(R.id.spinner_tithi_num);
        // The numbers run from "1" to "15", one for each tithi of a paksha.
        String[] numbers = new String[15];
        for (int i = 0; i < 15; i++) numbers[i] = String.valueOf(i + 1);
        category.setAdapter(spinnerAdapter(TITHI_CATEGORIES));
        hinduMonth.setAdapter(spinnerAdapter(PanchangCalculator.HINDU_MONTHS_AMANTA));
        paksha.setAdapter(spinnerAdapter(PAKSHAS));
        tithi.setAdapter(spinnerAdapter(numbers));
        dialog.findViewById(R.id.btn_save_add_tithi).setOnClickListener(v -> {
            // The id is the current time in milliseconds, as a string. The Hindu month is saved as
            // its index in HINDU_MONTHS_AMANTA and the tithi as position + 1 (1-15). Category and
            // paksha are saved as their strings.
            MyTithiManager.addEvent(this, new MyTithiManager.TithiEvent(String.valueOf(System.currentTimeMillis()),
                    ((EditText) dialog.findViewById(R.id.edit_tithi_title)).getText().toString(),
                    TITHI_CATEGORIES[category.getSelectedItemPosition()], hinduMonth.getSelectedItemPosition(),
                    PAKSHAS[paksha.getSelectedItemPosition()], tithi.getSelectedItemPosition() + 1,
                    ((EditText) dialog.findViewById(R.id.edit_tithi_notes)).getText().toString()));
            dialog.dismiss();
            // The list is rebuilt so the new event appears without leaving the tab.
            showMyTithis();
        });
        dialog.findViewById(R.id.btn_cancel_add_tithi).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private void showSettingsDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.settings_title);
        dialog.setContentView(R.layout.dialog_settings);
        // The palette list is built inside the dialog's container and rebuilt there on each
        // choice.
        showPalettes(dialog.findViewById(R.id.dialog_palettes_container));
        dialog.findViewById(R.id.dialog_btn_close_settings).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private void showPalettes(LinearLayout container) {
        // The container is emptied first, because a palette tap calls this again to move the tick
        // mark.
        container.removeAllViews();
        int active = ThemeManager.getSelectedThemeIndex(this);
        List<ThemeManager.JapanesePalette> palettes = ThemeManager.getAllPalettes();
        for (int i = 0; i < palettes.size(); i++) {
            ThemeManager.JapanesePalette palette = palettes.get(i);
            LinearLayout item = new LinearLayout(this);
            item.setGravity(Gravity.CENTER_VERTICAL);
            // The active palette gets a ✓ prefix and the highlight background.
            TextView name = row((i == active ? "✓ " : "") + palette.getDisplayName() + "\n" + palette.description, i == active);
            // Weight 1 with zero width lets the name take all the width the two swatches leave.
            item.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            for (int color : new int[]{palette.swatch1, palette.swatch2}) {
                View swatch = new View(this);
                swatch.setBackgroundColor(color);
                // The swatches are 48 by 48 raw pixels, since LayoutParams sizes are in pixels.
                item.addView(swatch, new LinearLayout.LayoutParams(48, 48));
            }
            final int index = i;
            item.setOnClickListener(v -> {
                // The index is saved before applyTheme, which reads the active palette back from
                // ThemeManager.
                ThemeManager.setSelectedThemeIndex(this, index);
                applyTheme();
                // The list is rebuilt so that the tick and highlight move to the new choice.
                showPalettes(container);
            });
            container.addView(item);
        }
    }

    /**
     * Applies the saved palette to the window bars, each custom view, the nav and the palette card.
     */
    private void applyTheme() {
        ThemeManager.JapanesePalette palette = ThemeManager.getActivePalette(this);
        // ThemeManager.applyThemeToActivity styles the window. The custom views below then each
        // receive the palette explicitly.
        ThemeManager.applyThemeToActivity(this);
        ((VisualMuhurtaTimelineView) findViewById(R.id.panchang_muhurta_timeline)).applyTheme(palette);
        ((NorthIndianKundaliView) findViewById(R.id.kundali_chart_view)).applyTheme(palette);
        ((SouthIndianKundaliView) findViewById(R.id.kundali_south_chart_view)).applyTheme(palette);
        ((EastIndianKundaliView) findViewById(R.id.kundali_east_chart_view)).applyTheme(palette);
        ((HinduClockView) findViewById(R.id.more_hindu_clock_view)).applyTheme(palette);
        ((VedicCompassView) findViewById(R.id.more_compass_view)).applyTheme(palette);
        // The More tab's palette card shows the active name and its two swatches.
        setText(R.id.more_txt_active_palette_name, palette.getDisplayName());
        findViewById(R.id.more_palette_swatch_1).setBackgroundColor(palette.swatch1);
        findViewById(R.id.more_palette_swatch_2).setBackgroundColor(palette.swatch2);
        // Re-selecting the current tab recolours the nav pill. The first call from onCreate is
        // what first shows tab 0 and hides the others.
        selectTab(selectedTab);
    }

    // ——— Small helpers ———

    private void setText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * m is 1-12 and becomes 0-based for Calendar. The output is a short weekday, the day, a short
     * month and the year, always in US English.
     */
    private static String formatDate(int y, int m, int d) {
        Calendar cal = Calendar.getInstance();
        cal.set(y, m - 1, d);
        return new SimpleDateFormat("EEE, d MMM yyyy", Locale.US).format(cal.getTime());
    }

    /**
     * Both the closed and the open spinner use the platform's stock item layouts.
     */
    private ArrayAdapter<String> spinnerAdapter(String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * A plain text line for the lists built in code; the current or best one is marked.
     */
    private TextView row(String text, boolean marked) {
        // The padding is 6 raw pixels above and below, and the text uses the theme's onSurface
        // colour.
        TextView view = new TextView(this);
        view.setText(text);
        view.setPadding(0, 6, 0, 6);
        view.setTextColor(getColor(R.color.md_theme_onSurface));
        markCurrent(view, marked);
        return view;
    }

    private void markCurrent(View view, boolean current) {
        // This only ever sets a background and never clears one, so callers rely on building new
        // views for items that are not current.
        if (current) view.setBackgroundColor(ThemeManager.getActivePalette(this).primaryContainer);
    }
}
