/*
 * Supplies the cells of a month-grid collection widget, one RemoteViews for each day or blank
 * padding slot. loadCalendarData builds mItems from PanchangCalculator results for the month
 * chosen by a per-widget offset, padding the start back to Sunday and the end out to a full week.
 * getViewAt then sizes each cell from the widget's stored height and binds the moon, tithi, month,
 * day and occasion text. Per-widget state lives in the widget_prefs SharedPreferences under keys
 * suffixed with mAppWidgetId, which onDataSetChanged and getViewAt both re-read. onCreate and
 * onDataSetChanged rebuild the list, and onDestroy empties it.
 */
package com.custom.hinduwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * mItems is the only data source: getCount, getViewAt and getItemId all index into it. It must
 * therefore be rebuilt before the host asks for views.
 */
class MonthGridRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context mContext;
    private final List<PanchangCalculator.DayPanchang> mItems = new ArrayList<>();
    private final int mAppWidgetId;
    /**
     * The widget height from the launch intent, later replaced by positive stored values. The
     * sizing math treats it as dp, and 0 means unknown.
     */
    private int mWidgetHeight;
    private int mWidgetWidth;

    private static final int COLOR_DATE_TODAY = 0xFFFFFFFF;
    private static final int COLOR_DATE_NORMAL = 0xFFF5F5F5;
    private static final int COLOR_TITHI_NORMAL = 0xFFF0DFC6;
    private static final int COLOR_TITHI_MUTED = 0xFFBDB6AB;
    private static final int COLOR_OCCASION = 0xFFFFD778;
    private static final int COLOR_NAKSHATRA = 0xFFBDB6AB;

    public MonthGridRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        // Without the extra, the id is INVALID_APPWIDGET_ID, and every per-widget preference key
        // then uses that value as its suffix.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        mWidgetHeight = intent.getIntExtra("widget_height", 0);
        mWidgetWidth = intent.getIntExtra("widget_width", 0);
    }

    @Override
    public void onCreate() {
        loadCalendarData();
    }

    @Override
    public void onDataSetChanged() {
        // Reload dimensions and data
        SharedPreferences prefs = mContext.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        // Only positive stored sizes replace the current values, so a missing key keeps the
        // previous size.
        int h = prefs.getInt("widget_height_" + mAppWidgetId, 0);
        if (h > 0) mWidgetHeight = h;
        int w = prefs.getInt("widget_width_" + mAppWidgetId, 0);
        if (w > 0) mWidgetWidth = w;
        loadCalendarData();
    }

    @Override
    public void onDestroy() {
        // Drops the day list, so getCount returns 0 until the list is loaded again.
        mItems.clear();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Positions outside the list yield null instead of throwing.
        if (position < 0 || position >= mItems.size()) return null;

        PanchangCalculator.DayPanchang p = mItems.get(position);
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.widget_month_cell);

        // Resolve current widget height to scale typography
        SharedPreferences prefs = mContext.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        // The height lookup falls through four sources in turn: the stored per-widget value, then
        // mWidgetHeight, then the host's widget options, and finally 290.
        int widgetHeight = prefs.getInt("widget_height_" + mAppWidgetId, mWidgetHeight);
        if (widgetHeight <= 0) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
            Bundle options = appWidgetManager.getAppWidgetOptions(mAppWidgetId);
            if (options != null) {
                // Option heights are in dp, and the larger of the max and min heights is used.
                widgetHeight = Math.max(
                    options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0),
                    options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0)
                );
            }
        }
        if (widgetHeight <= 0) {
            widgetHeight = 290; // Fallback default height
        }

        // Row count includes leading and trailing padding cells; at least 5 rows
        int calculatedRows = Math.max(5, (mItems.size() + 6) / 7);

        // Xiaomi-family launchers report a smaller height, so scale it up
        boolean isXiaomi = "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                        || "Redmi".equalsIgnoreCase(Build.MANUFACTURER)
                        || "POCO".equalsIgnoreCase(Build.MANUFACTURER);
        // The multiplier changes only the height used for sizing; the widgetHeight logged below
        // stays unscaled.
        float scaleMultiplier = isXiaomi ? 1.24f : 1.0f;
        float targetH = widgetHeight * scaleMultiplier;

        float paddingH = 8.0f;
        // The height reserved outside the rows grows in steps: 58 dp below 280, 66 dp below 360,
        // and 72 dp otherwise. availableH never drops below 160 dp.
        float labelPadH = targetH < 280f ? 58f : targetH < 360f ? 66f : 72f;
        float availableH = Math.max(160f, targetH - labelPadH - paddingH);

        // Divide the available height among the rows, minus 1dp spacing between rows
        float spacingH = 1.0f;
        // mItems is padded to whole weeks, so calculatedRows is the week count, with a minimum of
        // 5: 35 items give 5 rows and 42 give 6. Example with height 290 and multiplier 1:
        // labelPadH is 66 and availableH is 216. Five rows give (216 - 4) / 5 = 42.4 dp, which the
        // clamp raises to 51. Six rows give about 35.2 dp, which becomes 42.
        float cellHeightDp = (availableH - spacingH * (calculatedRows - 1)) / calculatedRows;

        // Clamp the cell height to a range depending on the row count
        float maxCellH = 54.0f;
        float minCellH = 51.0f;
        // Six-row months use a lower band of 42 to 46 dp instead of 51 to 54 dp.
        if (calculatedRows > 5) {
            maxCellH = 46.0f;
            minCellH = 42.0f;
        }
        if (cellHeightDp > maxCellH) {
            cellHeightDp = maxCellH;
        }
        if (cellHeightDp < minCellH) {
            cellHeightDp = minCellH;
        }
        // Converts to pixels because setMinimumHeight takes px; for example, 51 dp at density 2.75
        // is 140 px.
        int cellHeightPx = Math.round(mContext.getResources().getDisplayMetrics().density * cellHeightDp);

        // Tiered typography scaling based on cellHeightDp thresholds
        float tithiSp, monthSp, daySp, rashiNakSp, occasionSp;
        int moonSizeDp;
        // The spacious layout is chosen with the same 68 dp threshold that starts the second
        // typography tier.
        boolean isSpacious = cellHeightDp >= 68f;

        // Font and moon sizes are picked by cell height in four tiers: 85 dp and up, 68 to 85, 56
        // to 68, and below 56.
        if (cellHeightDp >= 85f) {
            tithiSp = 14f;
            monthSp = 10.5f;
            daySp = 20f;
            rashiNakSp = 9.2f;
            occasionSp = 9.2f;
            moonSizeDp = 42;
        } else if (cellHeightDp >= 68f) {
            tithiSp = 13f;
            monthSp = 9.8f;
            daySp = 18.5f;
            rashiNakSp = 8.2f;
            occasionSp = 8.2f;
            moonSizeDp = 38;
        } else {
            rashiNakSp = 7.5f;
            occasionSp = 7.5f;
            if (cellHeightDp >= 56f) {
                tithiSp = 12.5f;
                monthSp = 8.5f;
                daySp = 17.5f;
                moonSizeDp = 35;
            } else {
                tithiSp = 11.5f;
                monthSp = 7.8f;
                daySp = 16.5f;
                moonSizeDp = 33;
            }
        }

        // Debug log first cell dimension calculations
        if (position == 0) {
            Log.i("CustomHinduWidget", "getViewAt pos 0: widgetId=" + mAppWidgetId + " widgetH=" + widgetHeight + " cellHDp=" + cellHeightDp + " cellHPx=" + cellHeightPx + " isSpacious=" + isSpacious);
        }

        // Apply dimensions explicitly
        rv.setViewLayoutHeight(R.id.cell_height_guide, cellHeightDp, TypedValue.COMPLEX_UNIT_DIP);
        // The cell height is applied three ways: the guide view's layout height, the container's
        // layout height, and the container's pixel minimum height.
        rv.setInt(R.id.cell_container, "setMinimumHeight", cellHeightPx);
        rv.setViewLayoutHeight(R.id.cell_container, cellHeightDp, TypedValue.COMPLEX_UNIT_DIP);

        // Padding blanks for out-of-month days
        if (!p.isCurrentMonth) {
            // Every field is cleared and the background is set to transparent, because a blank
            // DayPanchang carries no day data.
            rv.setViewVisibility(R.id.cell_moon, View.INVISIBLE);
            rv.setTextViewText(R.id.cell_tithi, "");
            rv.setTextViewText(R.id.cell_month, "");
            rv.setTextViewText(R.id.cell_day, "");
            rv.setTextViewText(R.id.cell_extra_tag, "");
            rv.setViewVisibility(R.id.cell_spacious_info, View.GONE);
            rv.setInt(R.id.cell_container, "setBackgroundResource", R.drawable.cell_transparent);

            // Empty fill-in intent for blanks
            Intent fillInBlank = new Intent();
            // The blank still gets a fill-in intent, but it carries no year, month or day extras.
            rv.setOnClickFillInIntent(R.id.cell_container, fillInBlank);
            return rv;
        }

        // Set moon phase image
        rv.setViewVisibility(R.id.cell_moon, View.VISIBLE);
        // moonDrawableResId was already resolved in loadCalendarData, so no resource lookup
        // happens per cell.
        rv.setImageViewResource(R.id.cell_moon, p.moonDrawableResId);
        rv.setViewLayoutWidth(R.id.cell_moon, moonSizeDp, TypedValue.COMPLEX_UNIT_DIP);
        rv.setViewLayoutHeight(R.id.cell_moon, moonSizeDp, TypedValue.COMPLEX_UNIT_DIP);

        // Tithi number
        rv.setTextViewText(R.id.cell_tithi, String.valueOf(p.tithiIndex));
        rv.setTextViewTextSize(R.id.cell_tithi, TypedValue.COMPLEX_UNIT_SP, tithiSp);
        rv.setTextColor(R.id.cell_tithi, 0xFFFFE18C);

        // Month Name Label
        rv.setTextViewText(R.id.cell_month, p.getShortMonthName());
        rv.setTextViewTextSize(R.id.cell_month, TypedValue.COMPLEX_UNIT_SP, monthSp);
        rv.setTextColor(R.id.cell_month, COLOR_TITHI_NORMAL);

        // Day number
        rv.setTextViewText(R.id.cell_day, String.valueOf(p.day));
        rv.setTextViewTextSize(R.id.cell_day, TypedValue.COMPLEX_UNIT_SP, daySp);
        // At this point today differs from other days only in the color of the day number; its
        // background highlight is set further down.
        rv.setTextColor(R.id.cell_day, p.isToday ? COLOR_DATE_TODAY : COLOR_DATE_NORMAL);

        // Festival / Spacious Informational Block Binding
        if (isSpacious) {
            // Spacious cells show two info lines and hide the single compact tag.
            rv.setViewVisibility(R.id.cell_spacious_info, View.VISIBLE);
            rv.setViewVisibility(R.id.cell_extra_tag, View.GONE);

            // Combine Rashi and Nakshatra on a single line
            String rashiNak = p.chandraRashi + " • " + p.nakshatra;
            // Long rashi/nakshatra pairs are shortened by abbreviating two nakshatra name parts.
            // Names without those parts stay unchanged, so the line can still exceed 16
            // characters.
            if (rashiNak.length() > 16) {
                String shortNak = p.nakshatra.replace("Phalguni", "Phal.").replace("Bhadrapada", "Bhad.");
                rashiNak = p.chandraRashi + " • " + shortNak;
            }
            rv.setTextViewText(R.id.cell_rashi_nakshatra, rashiNak);
            rv.setTextViewTextSize(R.id.cell_rashi_nakshatra, TypedValue.COMPLEX_UNIT_SP, rashiNakSp);
            rv.setTextColor(R.id.cell_rashi_nakshatra, COLOR_NAKSHATRA);

            // Occasion shown on second line
            rv.setTextViewText(R.id.cell_occasion, p.getDisplayOccasion());
            rv.setTextViewTextSize(R.id.cell_occasion, TypedValue.COMPLEX_UNIT_SP, occasionSp);
            // Festival days get the occasion color, and other days show the occasion line in the
            // muted nakshatra color.
            if (p.hasFestival()) {
                rv.setTextColor(R.id.cell_occasion, COLOR_OCCASION);
            } else {
                rv.setTextColor(R.id.cell_occasion, COLOR_NAKSHATRA);
            }
        } else {
            // Compact configuration
            rv.setViewVisibility(R.id.cell_spacious_info, View.GONE);
            rv.setViewVisibility(R.id.cell_extra_tag, View.VISIBLE);
            
            // Compact cells have a single tag: the short occasion on festival days, and
            // chandraRashi on other days.
            if (p.hasFestival()) {
                rv.setTextViewText(R.id.cell_extra_tag, p.getShortOccasion());
                rv.setTextColor(R.id.cell_extra_tag, COLOR_OCCASION);
            } else {
                rv.setTextViewText(R.id.cell_extra_tag, p.chandraRashi);
                rv.setTextColor(R.id.cell_extra_tag, COLOR_NAKSHATRA);
            }
        }

        // Cell Highlights (Today, Purnima, Amavasya, Shukla, Krishna)
        if (p.isToday) {
            // Today's highlight takes precedence over any tithi background. After it come tithi
            // 15, then 30, then values below 15, and then everything else.
            rv.setInt(R.id.cell_container, "setBackgroundResource", R.drawable.today_highlight);
        } else if (p.tithiIndex == 15) {
            rv.setInt(R.id.cell_container, "setBackgroundResource", R.drawable.cell_purnima);
        } else if (p.tithiIndex == 30) {
            rv.setInt(R.id.cell_container, "setBackgroundResource", R.drawable.cell_amavasya);
        } else if (p.tithiIndex < 15) {
            rv.setInt(R.id.cell_container, "setBackgroundResource", R.drawable.cell_shukla);
        } else {
            rv.setInt(R.id.cell_container, "setBackgroundResource", R.drawable.cell_krishna);
        }

        // Clicks fill intent
        Intent fillInIntent = new Intent();
        // These extras are merged into the collection's click template intent, so a tap delivers
        // this cell's date. The month is 1-based, as built in loadCalendarData.
        fillInIntent.putExtra("year", p.year);
        fillInIntent.putExtra("month", p.month);
        fillInIntent.putExtra("day", p.day);
        rv.setOnClickFillInIntent(R.id.cell_container, fillInIntent);

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Rebuilds mItems for the month that is offset_<id> months away from the current one. Example:
     * a 31-day month starting on a Wednesday (DAY_OF_WEEK 4) gets 3 leading blanks, 31 days and 1
     * trailing blank, for 35 items.
     */
    private void loadCalendarData() {
        mItems.clear();

        SharedPreferences prefs = mContext.getSharedPreferences("widget_prefs", Context.MODE_PRIVATE);
        int offset = prefs.getInt("offset_" + mAppWidgetId, 0);

        Calendar today = Calendar.getInstance();
        int todayYear = today.get(Calendar.YEAR);
        int todayMonth = today.get(Calendar.MONTH) + 1;
        int todayDay = today.get(Calendar.DAY_OF_MONTH);

        Calendar monthCal = Calendar.getInstance();
        // Setting day 1 first makes DAY_OF_WEEK below give the weekday of the month's first day,
        // and adding months keeps the day at 1.
        monthCal.set(Calendar.DAY_OF_MONTH, 1);
        if (offset != 0) {
            monthCal.add(Calendar.MONTH, offset);
        }

        int year = monthCal.get(Calendar.YEAR);
        int month = monthCal.get(Calendar.MONTH) + 1;
        int daysInMonth = monthCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int firstDayOfWeek = monthCal.get(Calendar.DAY_OF_WEEK); // Sunday=1

        // Pad with blank cells for offset (calendar starting from Sunday)
        for (int i = 0; i < firstDayOfWeek - 1; i++) {
            PanchangCalculator.DayPanchang blank = new PanchangCalculator.DayPanchang();
            blank.isCurrentMonth = false;
            mItems.add(blank);
        }

        // Add calendar day calculations (default latitude 20.0, longitude 78.0)
        for (int day = 1; day <= daysInMonth; day++) {
            PanchangCalculator.DayPanchang p = PanchangCalculator.calculatePanchang(year, month, day, 20.0, 78.0);
            p.isCurrentMonth = true;
            // Both sides use 1-based months, so the comparison lines up.
            p.isToday = (year == todayYear && month == todayMonth && day == todayDay);
            // Only real days resolve a moon resource; blanks keep the default value.
            p.moonDrawableResId = getMoonDrawable(p.tithiIndex);
            mItems.add(p);
        }

        // Ensure last row is completed (7 columns)
        int remainder = mItems.size() % 7;
        // Trailing blanks fill out the last week; a month that already ends on a Saturday adds
        // none.
        if (remainder != 0) {
            int padding = 7 - remainder;
            for (int i = 0; i < padding; i++) {
                PanchangCalculator.DayPanchang blank = new PanchangCalculator.DayPanchang();
                blank.isCurrentMonth = false;
                mItems.add(blank);
            }
        }
    }

    /**
     * Clamps the tithi to 1 to 30, so 0 or 35 resolve as 1 or 30, then builds a name such as
     * moon_real_07 and looks it up by name. getIdentifier returns 0 when no such drawable exists,
     * which falls back to moon_real_01.
     */
    private int getMoonDrawable(int tithiIndex) {
        int index = Math.max(1, Math.min(30, tithiIndex));
        String resName = String.format(Locale.US, "moon_real_%02d", index);
        int id = mContext.getResources().getIdentifier(resName, "drawable", mContext.getPackageName());
        if (id == 0) {
            return R.drawable.moon_real_01;
        }
        return id;
    }
}
