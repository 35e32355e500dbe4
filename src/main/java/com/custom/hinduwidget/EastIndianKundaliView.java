/*
 * Draws an East Indian style chart square: a 3x3 grid with corner diagonals and a cross through
 * the centre cell, with twelve fixed anchor points, one per rashi. Callers pass a DayPanchang
 * through setPanchangData. onDraw then groups its planets by rashiIndex and writes each house
 * number, an "Lg" entry plus a diagonal stroke for the ascendant, and one line of planet
 * abbreviations per house. Colours come from the active ThemeManager palette at construction and
 * can be replaced with applyTheme, which redraws. Without data, only the empty grid is drawn.
 */
package com.custom.hinduwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class EastIndianKundaliView extends View {

    private Paint borderPaint;
    private Paint gridPaint;
    private Paint rashiNumberPaint;
    private Paint planetPaint;
    private Paint lagnaPaint;
    /**
     * Stays null until setPanchangData is called; while it is null, onDraw stops after drawing the
     * grid.
     */
    private PanchangCalculator.DayPanchang panchangData;

    public EastIndianKundaliView(Context context) {
        super(context);
        init();
    }

    public EastIndianKundaliView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EastIndianKundaliView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The paints must exist before applyTheme runs, because it only recolours them. The hard-coded
     * colours remain only if getActivePalette returns null.
     */
    private void init() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(0xFFFFB77C); // default border color, replaced by theme primary
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(0xCCFFB77C); // soft warm grid line, 80% alpha
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2.5f);

        rashiNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rashiNumberPaint.setColor(0x99FFDCC2); // muted peach color
        rashiNumberPaint.setTextSize(24f);
        rashiNumberPaint.setTextAlign(Paint.Align.CENTER);

        planetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        planetPaint.setColor(0xFFFFE082); // golden text color for planets
        planetPaint.setTextSize(26f);
        planetPaint.setTextAlign(Paint.Align.CENTER);
        planetPaint.setFakeBoldText(true);

        lagnaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lagnaPaint.setColor(0xFFFF7043); // orange accent for lagna
        lagnaPaint.setStyle(Paint.Style.STROKE);
        lagnaPaint.setStrokeWidth(3f);

        applyTheme(ThemeManager.getActivePalette(getContext()));
    }

    /**
     * Border, grid and ascendant stroke all take palette.primary, house numbers take
     * onSurfaceVariant, and planet text takes swatch2. A null palette leaves every colour
     * unchanged.
     */
    public void applyTheme(ThemeManager.JapanesePalette palette) {
        if (palette == null) return;
        if (borderPaint != null) {
            borderPaint.setColor(palette.primary);
        }
        if (gridPaint != null) {
            gridPaint.setColor(palette.primary);
        }
        if (rashiNumberPaint != null) {
            rashiNumberPaint.setColor(palette.onSurfaceVariant);
        }
        if (planetPaint != null) {
            planetPaint.setColor(palette.swatch2);
        }
        if (lagnaPaint != null) {
            lagnaPaint.setColor(palette.primary);
        }
        invalidate();
    }

    public void setPanchangData(PanchangCalculator.DayPanchang data) {
        this.panchangData = data;
        invalidate();
    }

    /**
     * Forces a square of the smaller dimension, treating a height of 0 as unbounded and using the
     * width instead. Example: width 1080 and height 0 give 1080x1080, and if both are 0 the size
     * falls back to 800. The measure modes are ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(width, height > 0 ? height : width);
        if (size <= 0) {
            size = 800; // fallback size
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For an 800 px view, w and h are 776 and each third is about 258.7, so the inner lines
        // sit at about 270.7 and 529.3 on both axes.
        float w = getWidth() - 24f; // 12 padding on each side
        float h = getHeight() - 24f;
        float left = 12f;
        float top = 12f;
        float right = left + w;
        float bottom = top + h;

        // Draw outer square border
        canvas.drawRect(left, top, right, bottom, borderPaint);

        // Draw 12-Bhava / Rashi Grid Lines
        float thirdW = w / 3f;
        float thirdH = h / 3f;

        float leftThird = left + thirdW;
        float rightTwoThirds = w * 2f / 3f + left;
        float topThird = top + thirdH;
        float bottomTwoThirds = h * 2f / 3f + top;

        // Vertical lines
        canvas.drawLine(leftThird, top, leftThird, bottom, gridPaint);
        canvas.drawLine(rightTwoThirds, top, rightTwoThirds, bottom, gridPaint);

        // Horizontal lines
        canvas.drawLine(left, topThird, right, topThird, gridPaint);
        canvas.drawLine(left, bottomTwoThirds, right, bottomTwoThirds, gridPaint);

        // Corner diagonals
        canvas.drawLine(left, top, leftThird, topThird, gridPaint); // top-left diagonal
        canvas.drawLine(right, top, rightTwoThirds, topThird, gridPaint); // top-right diagonal
        canvas.drawLine(left, bottom, leftThird, bottomTwoThirds, gridPaint); // bottom-left diagonal
        canvas.drawLine(right, bottom, rightTwoThirds, bottomTwoThirds, gridPaint); // bottom-right diagonal
        
        // Cross through the center square
        canvas.drawLine(leftThird, topThird, rightTwoThirds, bottomTwoThirds, gridPaint);
        // The cross through the centre cell forms the four triangles whose anchors are indexes 8
        // to 11.
        canvas.drawLine(rightTwoThirds, topThird, leftThird, bottomTwoThirds, gridPaint);

        if (panchangData == null) {
            return;
        }

        // Text anchor point of each Rashi Bhava
        // Rasi Index Bhava mapping:
        // 1 (Aries) -> Top middle
        // 2 (Taurus) -> Top-right slanted
        // 3 (Gemini) -> Right-middle
        // 4 (Cancer) -> Bottom-right slanted
        // 5 (Leo) -> Bottom middle
        // 6 (Virgo) -> Bottom-left slanted
        // 7 (Libra) -> Left-middle
        // 8 (Scorpio) -> Top-left slanted
        // 9 (Sagittarius) -> Top triangle center
        // 10 (Capricorn) -> Right triangle center
        // 11 (Aquarius) -> Bottom triangle center
        // 12 (Pisces) -> Left triangle center
        float[][] coordinates = new float[12][2];

        // Top central square
        coordinates[0][0] = (leftThird + rightTwoThirds) / 2f;
        coordinates[0][1] = (top + topThird) / 2f;

        // Top-right slanted
        coordinates[1][0] = (right + rightTwoThirds) / 2f + 15f;
        coordinates[1][1] = (top + topThird) / 2f - 15f;

        // Right-middle
        coordinates[2][0] = (right + rightTwoThirds) / 2f;
        coordinates[2][1] = (topThird + bottomTwoThirds) / 2f;

        // Bottom-right slanted
        coordinates[3][0] = (right + rightTwoThirds) / 2f + 15f;
        coordinates[3][1] = (bottomTwoThirds + bottom) / 2f + 15f;

        // Bottom middle
        coordinates[4][0] = (leftThird + rightTwoThirds) / 2f;
        coordinates[4][1] = (bottomTwoThirds + bottom) / 2f;

        // Bottom-left slanted
        coordinates[5][0] = (left + leftThird) / 2f - 15f;
        coordinates[5][1] = (bottomTwoThirds + bottom) / 2f + 15f;

        // Left-middle
        coordinates[6][0] = (left + leftThird) / 2f;
        coordinates[6][1] = (topThird + bottomTwoThirds) / 2f;

        // Top-left slanted
        coordinates[7][0] = (left + leftThird) / 2f - 15f;
        coordinates[7][1] = (top + topThird) / 2f - 15f;

        // Top center triangle
        coordinates[8][0] = (leftThird + rightTwoThirds) / 2f; // center column
        coordinates[8][1] = topThird + 35f;

        // Right center triangle
        coordinates[9][0] = rightTwoThirds - 35f;
        coordinates[9][1] = (topThird + bottomTwoThirds) / 2f; // center row

        // Bottom center triangle
        coordinates[10][0] = (leftThird + rightTwoThirds) / 2f; // center column
        coordinates[10][1] = bottomTwoThirds - 35f;

        // Left center triangle
        coordinates[11][0] = leftThird + 35f;
        coordinates[11][1] = (topThird + bottomTwoThirds) / 2f; // center row

        // Determine Lagna (Ascendant) Rasi Index (0-11)
        int lagnaIndex = 0;
        PanchangCalculator.PlanetPosition lagnaPlanet = null;
        if (panchangData.planets != null) {
            for (PanchangCalculator.PlanetPosition pos : panchangData.planets) {
                if ("Lagna".equalsIgnoreCase(pos.sanskritName)) {
                    lagnaPlanet = pos;
                    break;
                }
            }
        }
        // The ascendant defaults to house 0 when no entry has the Sanskrit name "Lagna" or its
        // rashiIndex is negative. A value of 12 or more wraps, so 13 becomes 1.
        if (lagnaPlanet != null && lagnaPlanet.rashiIndex >= 0) {
            lagnaIndex = lagnaPlanet.rashiIndex % 12;
        }

        // Compile planets grouped by Rashi Index (0-11)
        List<List<String>> grouped = new ArrayList<>();
        // Twelve empty lists, one per house. The ascendant's "Lg" is added before any planet, so
        // it always comes first in its house.
        for (int i = 0; i < 12; i++) {
            grouped.add(new ArrayList<String>());
        }

        // Mark Lagna sign inside its Rasi bhava
        grouped.get(lagnaIndex).add("Lg");

        // Add all planets
        if (panchangData.planets != null) {
            for (PanchangCalculator.PlanetPosition pos : panchangData.planets) {
                if ("Lagna".equalsIgnoreCase(pos.sanskritName)) continue; // skip Lagna already plotted
                // Planet indexes outside 0 to 11 are dropped rather than wrapped as the
                // ascendant's is.
                if (pos.rashiIndex < 0 || pos.rashiIndex >= 12) continue;
                
                String shortSymbol = getShortSymbol(pos.name);
                // Rahu and Ketu never get the "(R)" suffix, even when flagged retrograde; other
                // planets do, so a retrograde Saturn shows "Sa(R)".
                if (pos.isRetrograde && !shortSymbol.equals("Ra") && !shortSymbol.equals("Ke")) {
                    shortSymbol += "(R)";
                }
                grouped.get(pos.rashiIndex).add(shortSymbol);
            }
        }

        // Draw content in each of 12 rasi bhava
        for (int i = 0; i < 12; i++) {
            float cx = coordinates[i][0];
            float cy = coordinates[i][1];

            // Draw rashi number
            int rashiNum = i + 1;
            canvas.drawText(String.valueOf(rashiNum), cx, cy - 14f, rashiNumberPaint);

            // If Lagna, draw diagonal hatch mark
            if (i == lagnaIndex) {
                // A 48 px diagonal through the anchor marks the ascendant's house.
                canvas.drawLine(cx - 24f, cy - 24f, cx + 24f, cy + 24f, lagnaPaint);
            }

            // Draw planets on one line
            List<String> planetList = grouped.get(i);
            // All symbols go on one line centred on the anchor with no wrapping, so a crowded
            // house can run past its borders.
            if (!planetList.isEmpty()) {
                StringBuilder planetString = new StringBuilder();
                for (int j = 0; j < planetList.size(); j++) {
                    if (j > 0) planetString.append(" ");
                    planetString.append(planetList.get(j));
                }
                canvas.drawText(planetString.toString(), cx, cy + 20f, planetPaint);
            }
        }
    }

    /**
     * Known planet names map to fixed two-letter codes, and any other name is cut to its first two
     * characters. For example, "Chiron" gives "Ch", and a name of one or two characters passes
     * through unchanged.
     */
    private String getShortSymbol(String name) {
        if ("Sun".equalsIgnoreCase(name)) return "Su";
        if ("Moon".equalsIgnoreCase(name)) return "Mo";
        if ("Mars".equalsIgnoreCase(name)) return "Ma";
        if ("Mercury".equalsIgnoreCase(name)) return "Me";
        if ("Jupiter".equalsIgnoreCase(name)) return "Ju";
        if ("Venus".equalsIgnoreCase(name)) return "Ve";
        if ("Saturn".equalsIgnoreCase(name)) return "Sa";
        if ("North Node".equalsIgnoreCase(name)) return "Ra";
        if ("South Node".equalsIgnoreCase(name)) return "Ke";
        if ("Uranus".equalsIgnoreCase(name)) return "Ur";
        if ("Neptune".equalsIgnoreCase(name)) return "Ne";
        if ("Pluto".equalsIgnoreCase(name)) return "Pl";
        return name.length() > 2 ? name.substring(0, 2) : name;
    }
}
