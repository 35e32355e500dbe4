/*
 * Draws a square North Indian style birth chart. It draws a rounded plate, both diagonals and an
 * edge-midpoint diamond, which together form twelve house regions. Planet positions come from the
 * DayPanchang set through setPanchangData. The first planet is treated as the ascendant, and every
 * other planet is placed in a house counted from the ascendant's rashi. Paints are built once in
 * init with fixed colours and are then overridden by the active ThemeManager palette. Both
 * applyTheme and setPanchangData trigger a redraw.
 */
package com.custom.hinduwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NorthIndianKundaliView extends View {

    private Paint borderPaint;
    private Paint gridPaint;
    private Paint houseNumberPaint;
    private Paint planetPaint;
    private Paint lagnaPaint;
    /**
     * When this is null or has no planets, onDraw stops after the empty grid.
     */
    private PanchangCalculator.DayPanchang panchangData;

    public NorthIndianKundaliView(Context context) {
        super(context);
        init();
    }

    public NorthIndianKundaliView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NorthIndianKundaliView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(0xFFFFB77C); // Warm orange border
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(0xCCFFB77C); // Translucent border tone for diagonals
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2.5f);

        houseNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        houseNumberPaint.setColor(0x99FFDCC2); // Translucent peach house numbers
        houseNumberPaint.setTextSize(26f);
        houseNumberPaint.setTextAlign(Paint.Align.CENTER);

        planetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        planetPaint.setColor(0xFFFFE082); // Amber/Gold planet texts
        planetPaint.setTextSize(30f);
        planetPaint.setTextAlign(Paint.Align.CENTER);
        planetPaint.setFakeBoldText(true);

        lagnaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lagnaPaint.setColor(0xFFFF7043); // Vibrant Lagna text color
        lagnaPaint.setTextSize(30f);
        lagnaPaint.setTextAlign(Paint.Align.CENTER);
        lagnaPaint.setFakeBoldText(true);

        // The palette applied here replaces the colours just set above. Those colours remain only
        // if getActivePalette returns null.
        applyTheme(ThemeManager.getActivePalette(getContext()));
    }

    public void applyTheme(ThemeManager.JapanesePalette palette) {
        if (palette == null) return;
        if (borderPaint != null) borderPaint.setColor(palette.primary);
        if (gridPaint != null) gridPaint.setColor(palette.primary);
        if (houseNumberPaint != null) houseNumberPaint.setColor(palette.onSurfaceVariant);
        if (planetPaint != null) planetPaint.setColor(palette.swatch2); // Tertiary highlights
        if (lagnaPaint != null) lagnaPaint.setColor(palette.primary);
        // Null checks let this run safely whether or not init has created the paints yet.
        invalidate();
    }

    public void setPanchangData(PanchangCalculator.DayPanchang data) {
        this.panchangData = data;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows width, ignoring the height spec. An unspecified width of 0 falls back to
        // 600 px.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (size <= 0) size = 600;
        setMeasuredDimension(size, size); // Force perfect square
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();
        // A 24 px inset keeps the stroked border and text inside the view bounds.
        float padding = 24f;
        float left = padding;
        float top = padding;
        float right = w - padding;
        float bottom = h - padding;

        float cx = (right + left) / 2f;
        float cy = (bottom + top) / 2f;

        // 1. Draw outer square background chart plate
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(0xFF221F1A); // Deep brown background color
        bgPaint.setStyle(Paint.Style.FILL);
        RectF rect = new RectF(left, top, right, bottom);
        canvas.drawRoundRect(rect, 20f, 20f, bgPaint);

        // Draw main square outline
        canvas.drawRoundRect(rect, 20f, 20f, borderPaint);

        // 2. Draw diagonals connecting opposite corners
        canvas.drawLine(left, top, right, bottom, gridPaint);
        canvas.drawLine(left, bottom, right, top, gridPaint);

        // 3. Draw diamond connecting the edge midpoints
        Path diamondPath = new Path();
        diamondPath.moveTo(cx, top);     // Top midpoint
        diamondPath.lineTo(right, cy);   // Right midpoint
        diamondPath.lineTo(cx, bottom);  // Bottom midpoint
        diamondPath.lineTo(left, cy);    // Left midpoint
        diamondPath.close();
        canvas.drawPath(diamondPath, gridPaint);

        if (panchangData == null || panchangData.planets == null || panchangData.planets.isEmpty()) return;

        // Ascendant (Lagna) rashi index from planets list
        int lagnaRashiIdx = panchangData.planets.get(0).rashiIndex; // Index 0 is the Ascendant/Lagna

        // Buckets for mapping planets into 12 houses based on Lagna
        List<List<String>> houseBuckets = new ArrayList<>();
        // There is one bucket per house, indexed 0 to 11 for houses 1 to 12.
        for (int i = 0; i < 12; i++) {
            houseBuckets.add(new ArrayList<>());
        }

        // Add Lagna label mark
        houseBuckets.get(0).add("Lagna");

        // Iterate and place remaining planets in their respective house buckets
        for (int i = 1; i < panchangData.planets.size(); i++) {
            PanchangCalculator.PlanetPosition p = panchangData.planets.get(i);
            // Adding 12 keeps the offset non-negative. For example, an ascendant at rashi 3 and a
            // planet at rashi 1 give (1-3+12)%12 = 10, which is house 11.
            int houseOffset = (p.rashiIndex - lagnaRashiIdx + 12) % 12;
            String shortName = p.sanskritName;
            // Retrograde planets get a "*" suffix, except Rahu and Ketu.
            if (p.isRetrograde && !p.sanskritName.equals("Rahu") && !p.sanskritName.equals("Ketu")) {
                shortName += "*";
            }
            houseBuckets.get(houseOffset).add(shortName);
        }

        // Standard Indian style house center positions (House 1 is top center diamond area)
        // [x, y] coordinates of each house number seat and planet coordinates
        float[][] housePositions = new float[12][];
        // Each seat is a fraction of the distance from an edge toward the centre (cx, cy). The
        // positions therefore scale with the view size, and the list runs counter-clockwise from
        // the top house.
        housePositions[0] = new float[]{cx, (top + cy) / 2f + 10f}; // House 1 (Top Midpoint diamond)
        housePositions[1] = new float[]{left + (cx - left) * 0.45f, top + (cy - top) * 0.25f}; // House 2 (Left-Top triangle)
        housePositions[2] = new float[]{left + (cx - left) * 0.25f, top + (cy - top) * 0.45f}; // House 3 (Left-Top triangle)
        housePositions[3] = new float[]{(left + cx) / 2f, cy}; // House 4 (Left Midpoint diamond)
        housePositions[4] = new float[]{left + (cx - left) * 0.25f, cy + (bottom - cy) * 0.55f}; // House 5 (Left-Bottom triangle)
        housePositions[5] = new float[]{left + (cx - left) * 0.45f, cy + (bottom - cy) * 0.75f}; // House 6 (Left-Bottom triangle)
        housePositions[6] = new float[]{cx, (bottom + cy) / 2f}; // House 7 (Bottom Midpoint diamond)
        housePositions[7] = new float[]{right - (right - cx) * 0.45f, cy + (bottom - cy) * 0.75f}; // House 8 (Right-Bottom triangle)
        housePositions[8] = new float[]{right - (right - cx) * 0.25f, cy + (bottom - cy) * 0.55f}; // House 9 (Right-Bottom triangle)
        housePositions[9] = new float[]{(cx + right) / 2f, cy}; // House 10 (Right Midpoint diamond)
        housePositions[10] = new float[]{right - (right - cx) * 0.25f, top + (cy - top) * 0.45f}; // House 11 (Right-Top triangle)
        housePositions[11] = new float[]{right - (right - cx) * 0.45f, top + (cy - top) * 0.25f}; // House 12 (Right-Top triangle)

        for (int i = 0; i < 12; i++) {
            float coordsX = housePositions[i][0];
            float coordsY = housePositions[i][1];

            // Calculate actual rashi number displayed inside the house seat (e.g. 1 to 12)
            int actualRashi = (lagnaRashiIdx + i) % 12 + 1;
            // The rashi number sits 24 px above the seat, and planet rows start 10 px below it.
            canvas.drawText(String.valueOf(actualRashi), coordsX, coordsY - 24f, houseNumberPaint);

            // Draw planet names lines below rashi number inside the house
            List<String> planets = houseBuckets.get(i);
            if (planets.isEmpty()) continue;

            float pY = coordsY + 10f;
            for (int j = 0; j < planets.size(); j++) {
                String pStr = planets.get(j);
                // Rows are 32 px apart with no limit. A house with many entries can therefore run
                // past its region.
                canvas.drawText(pStr, coordsX, pY + (j * 32f), pStr.equals("Lagna") ? lagnaPaint : planetPaint);
            }
        }
    }
}
