/*
 * Draws an analog dial that shows the time elapsed since sunrise in ghati, pala and vipala, with
 * sixty divisions covering a full 24-hour day. While the view is attached, a main-thread Handler
 * runs the ticker. Each tick recomputes the three counters from the system clock in updateTime and
 * then invalidates. onDraw turns those counters, plus the sunrise and sunset hours, into a day
 * sector, a night sector, graduations and three hands. applyTheme and setSunriseSunset can be
 * called at any time, and both end by invalidating so the next frame shows the change.
 */
package com.custom.hinduwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;
import java.util.Locale;

public class HinduClockView extends View {

    private Paint dialPaint;
    private Paint dayArcPaint;
    private Paint nightArcPaint;
    private Paint graduationPaint;
    private Paint textPaint;
    private Paint ghatiHandPaint;
    private Paint palaHandPaint;
    private Paint vipalHandPaint;
    private Paint centerPinPaint;

    // default or set sunrise/sunset in decimal hour (e.g., 6.45 for 6:27 AM)
    private double sunriseHour = 6.44;
    /**
     * Sunset uses the same decimal-hour form. If it is numerically earlier than sunriseHour,
     * onDraw wraps the day length across midnight.
     */
    private double sunsetHour = 17.95;

    /**
     * updateTime derives these counters, and onDraw and the getters read them. ghati is the whole
     * part of the elapsed ghatis, pala is the whole sixtieths of the remainder, and vipala is the
     * rounded sixtieths of what is left after that.
     */
    private int ghati = 0;
    private int pala = 0;
    private int vipala = 0;

    /**
     * The handler is bound to the main looper, so the ticker's invalidate runs on the UI thread.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * The ticker reschedules itself after each run. One chain therefore exists as long as it is
     * posted once per attach and removed on detach; posting it twice would double the refresh
     * rate.
     */
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updateTime();
            invalidate();
            timerHandler.postDelayed(this, 1000); // refresh every second
        }
    };

    public HinduClockView(Context context) {
        super(context);
        init();
    }

    public HinduClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HinduClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every Paint is created here before applyTheme runs, so palette colors overwrite the built-in
     * colors set below. applyTheme does not touch nightArcPaint or vipalHandPaint, so they keep
     * these values.
     */
    private void init() {
        dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dialPaint.setColor(0xFF221F1A);
        dialPaint.setStyle(Paint.Style.FILL);

        dayArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dayArcPaint.setColor(0x33FFB77C);
        dayArcPaint.setStyle(Paint.Style.FILL);

        nightArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        nightArcPaint.setColor(0x22000000);
        nightArcPaint.setStyle(Paint.Style.FILL);

        graduationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        graduationPaint.setColor(0xAAFFB77C);
        graduationPaint.setStyle(Paint.Style.STROKE);
        graduationPaint.setStrokeWidth(2f);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFFDCC2);
        textPaint.setTextSize(22f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        ghatiHandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ghatiHandPaint.setColor(0xFFFF8F00);
        ghatiHandPaint.setStrokeWidth(8f);
        ghatiHandPaint.setStrokeCap(Paint.Cap.ROUND);

        palaHandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        palaHandPaint.setColor(0xFFFFE082);
        palaHandPaint.setStrokeWidth(5f);
        palaHandPaint.setStrokeCap(Paint.Cap.ROUND);

        vipalHandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        vipalHandPaint.setColor(0xFFEF5350);
        vipalHandPaint.setStrokeWidth(2.5f);
        vipalHandPaint.setStrokeCap(Paint.Cap.ROUND);

        centerPinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPinPaint.setColor(0xFFFFD54F);
        centerPinPaint.setStyle(Paint.Style.FILL);

        applyTheme(ThemeManager.getActivePalette(getContext()));
    }

    /**
     * Recolors the paints from the palette, and a null palette leaves the current colors
     * unchanged. The per-paint null checks let this be called at any point, and the final
     * invalidate makes the dial redraw.
     */
    public void applyTheme(ThemeManager.JapanesePalette palette) {
        if (palette == null) return;

        if (dialPaint != null) {
            dialPaint.setColor(palette.surfaceContainer);
        }
        if (dayArcPaint != null) {
            // Keeps the RGB bytes of the palette's primary color and forces the alpha byte to
            // 0x33. The day sector is therefore a translucent tint of primary, whatever alpha
            // primary had.
            dayArcPaint.setColor((palette.primary & 0x00FFFFFF) | 0x33000000);
        }
        if (graduationPaint != null) {
            graduationPaint.setColor(palette.primary);
        }
        if (textPaint != null) {
            textPaint.setColor(palette.onSurface);
        }
        if (ghatiHandPaint != null) {
            ghatiHandPaint.setColor(palette.primary);
        }
        if (palaHandPaint != null) {
            palaHandPaint.setColor(palette.swatch2);
        }
        if (centerPinPaint != null) {
            centerPinPaint.setColor(palette.primary);
        }

        invalidate();
    }

    /**
     * Takes decimal hours, so 6.5 means 6:30. The counters are recomputed immediately so that this
     * redraw shows the new hands, instead of waiting up to a second for the next tick.
     */
    public void setSunriseSunset(double sunriseHour, double sunsetHour) {
        this.sunriseHour = sunriseHour;
        this.sunsetHour = sunsetHour;
        updateTime();
        invalidate();
    }

    /**
     * Reads the device clock in local time as a fractional hour. Example with sunriseHour 6.44 at
     * 09:00:00: elapsed is 2.56 h and gTotal is 6.4, so ghati is 6, pTotal is about 24.0, pala is
     * 24 and vipala is 0.
     */
    private void updateTime() {
        Calendar cal = Calendar.getInstance();
        double currentH = cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) / 60.0 + cal.get(Calendar.SECOND) / 3600.0;
        double elapsed = currentH - sunriseHour;
        // Before sunrise the elapsed time wraps into the previous day: at 03:00, elapsed is 20.56
        // h, which gives ghati 51. For a sunrise within 0 to 24, elapsed stays in [0, 24) and
        // ghati stays in 0 to 59.
        if (elapsed < 0) elapsed += 24.0;

        // 1 Gh = 24m = 0.4h => 2.5 Gh per hour
        double gTotal = elapsed * 2.5;
        ghati = (int) gTotal;
        double pTotal = (gTotal - ghati) * 60.0;
        pala = (int) pTotal;
        vipala = (int) Math.round((pTotal - pala) * 60.0);
        // A vipala rounded up to 60 carries into pala, and pala into ghati.
        if (vipala >= 60) {
            vipala = 0;
            pala += 1;
        }
        if (pala >= 60) {
            pala = 0;
            ghati += 1;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the tick chain. The first run happens on the next loop pass, then every 1000 ms
        // after that.
        timerHandler.post(ticker);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the chain so that a detached view is not redrawn every second by the handler.
        timerHandler.removeCallbacks(ticker);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored, so the view is always as tall as it is wide. A width of
        // zero, such as an unspecified spec of size 0, falls back to 600 px.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width <= 0) width = 600;
        setMeasuredDimension(width, width); // enforce a square dial
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();
        float cx = w / 2f;
        float cy = h / 2f;
        // Insets the dial 24 px inside the square so the outline and tick strokes stay within the
        // view; a 600 px view gives a radius of 276.
        float radius = Math.min(w, h) / 2f - 24f;

        // Draw analog dial background
        canvas.drawCircle(cx, cy, radius, dialPaint);

        // Draw day vs night sector
        double dayHours = sunsetHour - sunriseHour;
        if (dayHours < 0) dayHours += 24.0;
        // Maps the day length onto the 360-degree dial. With the defaults 6.44 to 17.95, that is
        // 11.51 h, or 28.775 ghati, or about 172.7 degrees.
        float dayDegrees = (float) (dayHours * 2.5) * 6f; // 2.5 ghati per hour, 6 degrees per ghati
        RectF rect = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        
        // Paint Arc with sunrise starting at 12 o'clock (-90 degrees)
        canvas.drawArc(rect, -90f, dayDegrees, true, dayArcPaint);
        // The night sector starts where the day sector ends and covers the rest of the circle, so
        // the two sectors always fill the disc together.
        canvas.drawArc(rect, -90f + dayDegrees, 360f - dayDegrees, true, nightArcPaint);

        // Dial frame outline
        Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setColor(0xFFFFB77C);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
        canvas.drawCircle(cx, cy, radius, framePaint);

        // Draw 60 graduations
        for (int i = 0; i < 60; i++) {
            double angleDeg = i * 6.0 - 90.0; // straight up is 0
            double angleRad = Math.toRadians(angleDeg);

            float startX = (float) (cx + radius * Math.cos(angleRad));
            float startY = (float) (cy + radius * Math.sin(angleRad));
            float endX, endY;

            if (i % 5 == 0) { // major mark every 5 divisions
                endX = (float) (cx + (radius - 18) * Math.cos(angleRad));
                endY = (float) (cy + (radius - 18) * Math.sin(angleRad));
                // The stroke width is set on the shared paint just before each drawLine, because
                // major and minor ticks alternate within the same loop.
                graduationPaint.setStrokeWidth(3f);
            } else {
                endX = (float) (cx + (radius - 8) * Math.cos(angleRad));
                endY = (float) (cy + (radius - 8) * Math.sin(angleRad));
                graduationPaint.setStrokeWidth(1.5f);
            }
            canvas.drawLine(endX, endY, startX, startY, graduationPaint);

            // draw number every 5 divisions
            if (i % 5 == 0) {
                float textX = (float) (cx + (radius - 36) * Math.cos(angleRad));
                // drawText positions text by its baseline, so the 8 px shift moves the label down
                // to sit roughly centered on its radial point.
                float textY = (float) (cy + (radius - 36) * Math.sin(angleRad)) + 8f;
                // Labels read 00, 05, and so on up to 55, one at every fifth division.
                canvas.drawText(String.format(Locale.US, "%02d", i), textX, textY, textPaint);
            }
        }

        // Draw Hands
        // 1. Ghati hand (shortest, thickest)
        double gAngle = (ghati + pala / 60.0) * 6.0 - 90.0;
        // The ghati position includes the pala fraction, so the hand creeps between divisions. For
        // example, ghati 6 and pala 24 give 6.4 divisions, which is 38.4 degrees clockwise from
        // the top.
        canvas.drawLine(cx, cy, (float) (cx + 0.52f * radius * Math.cos(Math.toRadians(gAngle))), (float) (cy + 0.52f * radius * Math.sin(Math.toRadians(gAngle))), ghatiHandPaint);

        // 2. Pala hand (longer)
        double pAngle = (pala + vipala / 60.0) * 6.0 - 90.0;
        // The pala hand uses the same sixty divisions, one per pala, with vipala added as its
        // fraction.
        canvas.drawLine(cx, cy, (float) (cx + 0.72f * radius * Math.cos(Math.toRadians(pAngle))), (float) (cy + 0.72f * radius * Math.sin(Math.toRadians(pAngle))), palaHandPaint);

        // 3. Vipal hand (thinnest, longest)
        double vAngle = vipala * 6.0 - 90.0;
        // The vipala hand moves in whole 6-degree steps, because no finer fraction is added to it.
        canvas.drawLine(cx, cy, (float) (cx + 0.82f * radius * Math.cos(Math.toRadians(vAngle))), (float) (cy + 0.82f * radius * Math.sin(Math.toRadians(vAngle))), vipalHandPaint);

        // 4. Pin in center
        canvas.drawCircle(cx, cy, 10f, centerPinPaint);
    }

    /**
     * The getters return the values from the most recent updateTime, which runs on each tick and
     * in setSunriseSunset.
     */
    public int getGhati() {
        return ghati;
    }

    public int getPala() {
        return pala;
    }

    public int getVipala() {
        return vipala;
    }
}
