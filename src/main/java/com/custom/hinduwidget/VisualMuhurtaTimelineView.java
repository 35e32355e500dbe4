/*
 * Draws a horizontal 24-hour track with the daylight span, four-hour grid lines, coloured segments
 * for the day and a marker for the current time, and shows a toast naming the segment under a tap.
 * setMuhurtaData turns a DayPanchang into MuhurtaSegment objects measured in fractional hours,
 * stores sunrise and sunset, and calls invalidate so onDraw repaints from that shared state.
 * onDraw and onTouchEvent use the same mapping from hour to x (margin plus hour/24 of the width
 * less both margins), so a tap lands on the segment drawn under it.
 */
package com.custom.hinduwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Custom Canvas visual 24-hour timeline track showing daily inauspicious windows
 * (Rahu Kalam, Yamagandam, Gulika Kaal) and auspicious segments (Brahma Muhurta, Abhijit, Amrit Kaal).
 */
public class VisualMuhurtaTimelineView extends View {

    /**
     * One span on the track; startHour and endHour are fractional hours from midnight, so 6.5 is
     * 06:30, and label is drawn inside the bar while name and timeRangeStr appear only in the tap
     * toast.
     */
    public static class MuhurtaSegment {
        public String name;
        public String label;
        public boolean isAuspicious;
        public double startHour;
        public double endHour;
        public int color;
        public String timeRangeStr;

        public MuhurtaSegment(String name, String label, boolean isAuspicious, double startHour, double endHour, int color, String timeRangeStr) {
            this.name = name;
            this.label = label;
            this.isAuspicious = isAuspicious;
            this.startHour = startHour;
            this.endHour = endHour;
            this.color = color;
            this.timeRangeStr = timeRangeStr;
        }
    }

    /**
     * Paints are built once and reused; onDraw resets the colour and size of paintText on every
     * pass, from the theme's text and marker colours.
     */
    private final Paint paintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDaySpan = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintSegment = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintHourLine = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCurrentTime = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int themeTextColor = Color.parseColor("#8C7A6B");

    private final RectF rectTrack = new RectF();
    private final RectF rectSeg = new RectF();

    /**
     * Defaults that place the daylight span and sun lines until setMuhurtaData supplies real
     * values.
     */
    private double sunriseHour = 6.58;
    private double sunsetHour = 18.15;
    /**
     * Drawn in insertion order, so later segments paint over earlier ones, and searched in reverse
     * on tap, so the topmost match wins where spans overlap.
     */
    private final List<MuhurtaSegment> segments = new ArrayList<>();

    public VisualMuhurtaTimelineView(Context context) {
        super(context);
        init();
    }

    public VisualMuhurtaTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VisualMuhurtaTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors; sets fixed colours and sizes, then applies the active
     * palette.
     */
    private void init() {
        paintBackground.setColor(Color.parseColor("#EFE8DC"));
        paintDaySpan.setColor(Color.parseColor("#FFF8E7"));
        paintHourLine.setColor(Color.parseColor("#C4B8A5"));
        paintHourLine.setStrokeWidth(2f);
        paintText.setColor(Color.parseColor("#5A4838"));
        paintText.setTextSize(22f);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setFakeBoldText(true);
        paintCurrentTime.setStrokeWidth(4f);
        paintCurrentTime.setStyle(Paint.Style.FILL_AND_STROKE);
        applyTheme(ThemeManager.getActivePalette(getContext()));
    }

    public void applyTheme(ThemeManager.JapanesePalette palette) {
        if (palette == null) return;
        if (paintCurrentTime != null) paintCurrentTime.setColor(palette.primary);
        if (paintText != null) paintText.setColor(palette.onSurfaceVariant);
        themeTextColor = palette.onSurfaceVariant;
        invalidate();
    }

    public void setMuhurtaData(PanchangCalculator.DayPanchang p) {
        // Old segments go first, so a null day leaves an empty track that still uses the previous
        // sunrise and sunset.
        segments.clear();
        if (p == null) {
            invalidate();
            return;
        }

        this.sunriseHour = p.sunriseHour;
        this.sunsetHour = p.sunsetHour;

        // 1. Brahma Muhurta (Approx. from 1.6 to 0.8 hours before sunrise)
        double bmStart = Math.max(0.0, p.sunriseHour - 1.6);
        // Both ends are clamped at 0 so an early sunrise cannot give a negative hour; with sunrise
        // 6.0 the span is 4.4 to 5.2.
        double bmEnd = Math.max(0.0, p.sunriseHour - 0.8);
        // The toast text is empty when p.muhurta is null, but the drawn position is always
        // computed.
        segments.add(new MuhurtaSegment("Brahma Muhurta (ब्रह्म मुहूर्त)", "Brahma", true, bmStart, bmEnd, Color.parseColor("#2E7D32"), p.muhurta != null ? p.muhurta.brahmaMuhurta : ""));

        // 2. Abhijit Muhurta (0.4 hours either side of local noon)
        double noon = (p.sunriseHour + p.sunsetHour) / 2.0;
        // Noon is the midpoint of sunrise and sunset, so with 6.0 and 18.0 the span is 11.6 to
        // 12.4.
        segments.add(new MuhurtaSegment("Abhijit Muhurta (अभिजीत मुहूर्त)", "Abhijit", true, noon - 0.4, noon + 0.4, Color.parseColor("#388E3C"), p.muhurta != null ? p.muhurta.abhijit : ""));

        // Partition daylight into 8 slots
        double daySpan = p.sunsetHour - p.sunriseHour;
        // With sunrise 6.0 and sunset 18.0 a slot is 1.5 hours and slot k starts at 6.0 + 1.5k.
        double slotDuration = daySpan / 8.0;

        // A dayOfWeek of 1 gives index 0 and 7 gives 6; the index selects from the three slot
        // tables below.
        int dayIdx = (p.dayOfWeek - 1) % 7; // 0=Sun, 1=Mon, 2=Tue, 3=Wed, 4=Thu, 5=Fri, 6=Sat

        // Rahu Kalam slot offsets from sunrise:
        int[] rahuSlots = {7, 1, 6, 4, 5, 3, 2}; // Sun=7, Mon=1, Tue=6, Wed=4, Thu=5, Fri=3, Sat=2
        // With index 1 the slot is 1, so with 1.5-hour slots Rahu runs 7.5 to 9.0.
        int rSlot = rahuSlots[dayIdx];
        double rStart = p.sunriseHour + (rSlot * slotDuration);
        double rEnd = rStart + slotDuration;
        segments.add(new MuhurtaSegment("Rahu Kaal (राहु काल)", "Rahu", false, rStart, rEnd, Color.parseColor("#C62828"), p.muhurta != null ? p.muhurta.rahuKaal : ""));

        // Yamagandam slot offsets from sunrise:
        int[] ymSlots = {4, 3, 2, 1, 0, 6, 5}; // Sun=4, Mon=3, Tue=2, Wed=1, Thu=0, Fri=6, Sat=5
        // Same scheme; index 1 gives slot 3, which is 10.5 to 12.0 on the example day.
        int ySlot = ymSlots[dayIdx];
        double yStart = p.sunriseHour + (ySlot * slotDuration);
        double yEnd = yStart + slotDuration;
        segments.add(new MuhurtaSegment("Yamagandam (यमगंड)", "Yamaganda", false, yStart, yEnd, Color.parseColor("#E65100"), p.muhurta != null ? p.muhurta.yamagand : ""));

        // Gulika Kalam slot offsets from sunrise:
        int[] gkSlots = {6, 5, 4, 3, 2, 1, 0}; // Sun=6, Mon=5, Tue=4, Wed=3, Thu=2, Fri=1, Sat=0
        // Slots count down from 6 at index 0 to 0 at index 6, where the window starts at sunrise.
        int gSlot = gkSlots[dayIdx];
        double gStart = p.sunriseHour + (gSlot * slotDuration);
        double gEnd = gStart + slotDuration;
        segments.add(new MuhurtaSegment("Gulika Kaal (गुलिक काल)", "Gulika", false, gStart, gEnd, Color.parseColor("#F57F17"), p.muhurta != null ? p.muhurta.gulika : ""));

        // Amrit Kaal, shown only when the muhurta data provides one
        if (p.muhurta != null && p.muhurta.amritKaal != null && !p.muhurta.amritKaal.isEmpty()) {
            // Position is fixed relative to sunrise rather than taken from amritKaal, which is
            // only toast text; sunrise 6.58 gives 9.08 to 10.58, and the modulo keeps both ends
            // within 0 to 24.
            double aStart = (p.sunriseHour + 2.5) % 24.0; // Placed 2.5 hours after sunrise
            double aEnd = (aStart + 1.5) % 24.0;
            segments.add(new MuhurtaSegment("Amrit Kaal (अमृत काल)", "Amrit", true, aStart, aEnd, Color.parseColor("#00796B"), p.muhurta.amritKaal));
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Nothing is drawn before layout gives the view a size.
        if (w <= 0 || h <= 0) return;

        // The track leaves 32 px above for hour labels and 24 px below for the NOW text; this
        // margin must match the 8f in onTouchEvent.
        float margin = 8f;
        float trackTop = 32f;
        float trackBottom = h - 24f;
        float trackHeight = trackBottom - trackTop;

        rectTrack.set(margin, trackTop, w - margin, trackBottom);
        canvas.drawRoundRect(rectTrack, 16f, 16f, paintBackground);

        // Draw active daylight span
        float sunriseX = margin + (float) ((sunriseHour / 24.0) * (w - margin * 2));
        // With width 488 the usable width is 472, so sunrise 6.0 maps to 8 + 118 = 126 px.
        float sunsetX = margin + (float) ((sunsetHour / 24.0) * (w - margin * 2));
        RectF rectDay = new RectF(sunriseX, trackTop, sunsetX, trackBottom);
        canvas.drawRect(rectDay, paintDaySpan);

        // Draw hour grid lines (every 4 hours)
        for (int hour = 0; hour <= 24; hour += 4) {
            // Marks at 0, 4, ..., 24 give seven lines; 24 is labelled 00:00 so the right edge
            // reads as midnight.
            float x = margin + (float) ((hour / 24.0) * (w - margin * 2));
            canvas.drawLine(x, trackTop - 6f, x, trackBottom + 6f, paintHourLine);

            // Draw hour labels above the track
            String timeLabel = String.format(Locale.US, "%02d:00", (hour == 24 ? 0 : hour));
            paintText.setColor(themeTextColor);
            paintText.setTextSize(18f);
            canvas.drawText(timeLabel, x, trackTop - 10f, paintText);
        }

        // Draw Sunrise & Sunset indicators
        Paint paintSun = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Sun lines are drawn over the day span but under the segments.
        paintSun.setColor(Color.parseColor("#D97706"));
        paintSun.setStrokeWidth(3f);
        canvas.drawLine(sunriseX, trackTop, sunriseX, trackBottom, paintSun);
        canvas.drawLine(sunsetX, trackTop, sunsetX, trackBottom, paintSun);

        // Draw Segments
        for (MuhurtaSegment s : segments) {
            float startPx = margin + (float) ((s.startHour / 24.0) * (w - margin * 2));
            float endPx = margin + (float) ((s.endHour / 24.0) * (w - margin * 2));

            // Segments crossing midnight are clipped at the end of the track
            if (endPx < startPx) {
                // A segment whose end wraps past 24, such as 23.0 to 0.5, would have endPx left of
                // startPx, so its bar runs to the right edge instead.
                endPx = w - margin;
            }

            rectSeg.set(startPx, trackTop + 4f, endPx, trackBottom - 4f);
            paintSegment.setColor(s.color);
            // Alpha 220 lets grid and sun lines show faintly through the bars.
            paintSegment.setAlpha(220);
            canvas.drawRoundRect(rectSeg, 10f, 10f, paintSegment);

            // The label is drawn only on bars wider than 36 px, centred, with 7 px added to sit
            // the text near the vertical middle.
            if (endPx - startPx > 36f) {
                paintText.setColor(Color.WHITE);
                paintText.setTextSize(20f);
                canvas.drawText(s.label, (startPx + endPx) / 2f, trackTop + trackHeight / 2f + 7f, paintText);
            }
        }

        // Draw current time indicator
        Calendar cal = Calendar.getInstance();
        // Current time to the minute, so 14:30 gives 14.5; this view schedules no redraw itself,
        // so the marker moves only when something else invalidates it.
        double nowHour = cal.get(Calendar.HOUR_OF_DAY) + (cal.get(Calendar.MINUTE) / 60.0);
        float nowX = margin + (float) ((nowHour / 24.0) * (w - margin * 2));

        paintCurrentTime.setStrokeWidth(4f);
        canvas.drawLine(nowX, trackTop - 12f, nowX, trackBottom + 12f, paintCurrentTime);
        paintCurrentTime.setStyle(Paint.Style.FILL);
        canvas.drawCircle(nowX, trackTop - 12f, 7f, paintCurrentTime);
        canvas.drawCircle(nowX, trackBottom + 12f, 7f, paintCurrentTime);

        // Draw the NOW label
        paintText.setColor(paintCurrentTime.getColor());
        paintText.setTextSize(18f);
        canvas.drawText("NOW", nowX, h - 2f, paintText);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is examined; other actions and taps outside every segment fall through
        // to View's handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float tapX = event.getX();
            float margin = 8f;
            float w = getWidth() - margin * 2;

            if (w <= 0) return super.onTouchEvent(event);

            // Inverse of the drawing map: a tap at x 126 on a 488 px view gives ((126 - 8) / 472)
            // * 24 = 6.0.
            double tappedHour = ((tapX - margin) / w) * 24.0;

            // Searched from the last drawn, so the bar on top is the one named.
            for (int i = segments.size() - 1; i >= 0; i--) {
                MuhurtaSegment s = segments.get(i);
                // Both ends are inclusive, so a tap exactly on a shared boundary matches the
                // later segment in the list.
                if (tappedHour >= s.startHour && tappedHour <= s.endHour) {
                    String typeLabel = s.isAuspicious ? "✨ Auspicious (शुभ)" : "⚠️ Inauspicious (अशुभ)";
                    Toast.makeText(getContext(), s.name + "\n" + typeLabel + "\nTime: " + s.timeRangeStr, Toast.LENGTH_SHORT).show();
                    // Returning true consumes the down event once a toast is shown.
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
