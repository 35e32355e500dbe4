/*
 * Draws a square South Indian style horoscope chart on a Canvas from a
 * PanchangCalculator.DayPanchang. The view measures itself square, then draws an outer frame, a
 * 4x4 grid whose middle lines skip the central 2x2 block, and a framed centre holding a title.
 * Once data is set, it groups each planet's short name by rashi index and writes the names into
 * the twelve outer cells that RASHI_GRID lays out. Colours start in init and are replaced by
 * applyTheme from the active palette, and both applyTheme and setPanchangData invalidate the view
 * so onDraw reruns with the new state.
 */
package com.custom.hinduwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SouthIndianKundaliView extends View {
    /**
     * Every Paint is built once in init and recoloured by applyTheme, and onDraw only reads them,
     * so no Paint is created while drawing.
     */
    private Paint borderPaint, gridPaint, rashiLabelPaint, planetPaint, lagnaPaint, centerPaint, centerSubPaint;

    /**
     * Latest data to draw, and while it is null only the frame, grid and centre labels appear.
     */
    private PanchangCalculator.DayPanchang panchangData;

    // South Indian grid layout (4 x 4 cells, rashi number + 1, 0 marks the center block)
    // Row 0: Meena(11), Mesha(0), Vrishabha(1), Mithuna(2)
    // Row 1: Kumbha(10), Center, Center, Karka(3)
    // Row 2: Makara(9), Center, Center, Simha(4)
    // Row 3: Dhanu(8), Vrischika(7), Tula(6), Kanya(5)
    private static final int[][] RASHI_GRID = {
        { 12, 1, 2, 3 },
        { 11, 0, 0, 4 },
        { 10, 0, 0, 5 },
        { 9, 8, 7, 6 }
    };

    /**
     * Indexed by zero-based rashi index, so RASHI_GRID entry 12 (row 0, column 0) maps to index
     * 11, "Meena", and the entry 1 beside it maps to "Mesha".
     */
    private static final String[] RASHI_SHORT = {
        "Mesha", "Vrish", "Mithu", "Karka", "Simha", "Kanya", 
        "Tula", "Vrisch", "Dhanu", "Makar", "Kumbh", "Meena"
    };

    public SouthIndianKundaliView(Context context) {
        super(context);
        init();
    }

    public SouthIndianKundaliView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SouthIndianKundaliView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets fallback colours and text sizes in raw pixels, not scaled for density. applyTheme comes
     * last because it recolours paints that must already exist.
     */
    private void init() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(0xFFFFB77C); // Orange border
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4.5f);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(0xCCFFB77C); // Translucent orange grid
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2.5f);

        rashiLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rashiLabelPaint.setColor(0x99FFDCC2); // Translucent peach font
        rashiLabelPaint.setTextSize(22f);
        rashiLabelPaint.setTextAlign(Paint.Align.LEFT);

        planetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        planetPaint.setColor(0xFFFFE082); // Gold planets
        planetPaint.setTextSize(26f);
        planetPaint.setTextAlign(Paint.Align.CENTER);
        planetPaint.setFakeBoldText(true);

        lagnaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lagnaPaint.setColor(0xFFFF7043); // Deep orange (Lagna)
        lagnaPaint.setTextSize(28f);
        lagnaPaint.setTextAlign(Paint.Align.CENTER);
        lagnaPaint.setFakeBoldText(true);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(0xFFFFDCC2); // Pale peach
        centerPaint.setTextSize(34f);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setFakeBoldText(true);

        centerSubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerSubPaint.setColor(0xFFFFB77C); // Orange text
        centerSubPaint.setTextSize(22f);
        centerSubPaint.setTextAlign(Paint.Align.CENTER);

        applyTheme(ThemeManager.getActivePalette(getContext()));
    }

    /**
     * A null palette leaves the current colours in place, and the per-Paint null checks cover a
     * call made before init has built them. The Lagna text and its diagonal share the primary
     * colour with the border.
     */
    public void applyTheme(ThemeManager.JapanesePalette palette) {
        if (palette == null) return;
        if (borderPaint != null) borderPaint.setColor(palette.primary);
        if (gridPaint != null) gridPaint.setColor(palette.primary);
        if (rashiLabelPaint != null) rashiLabelPaint.setColor(palette.onSurfaceVariant);
        if (planetPaint != null) planetPaint.setColor(palette.swatch2);
        if (lagnaPaint != null) lagnaPaint.setColor(palette.primary);
        if (centerPaint != null) centerPaint.setColor(palette.onSurface);
        if (centerSubPaint != null) centerSubPaint.setColor(palette.primary);
        invalidate();
    }

    public void setPanchangData(PanchangCalculator.DayPanchang data) {
        this.panchangData = data;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is set to the width's size whatever the measure mode, so onDraw can size the
        // cells from the width alone.
        setMeasuredDimension(width, width); // Enforce square
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();
        // Skips drawing until layout has given the view a size.
        if (w <= 0 || h <= 0) return;

        float padding = 16f;
        float drawWidth = w - padding * 2;
        // For example, a 400 px wide view leaves 368 px inside the 16 px padding on each side, so
        // each cell is 92 px.
        float cellW = drawWidth / 4f;
        // Equals drawWidth because onMeasure makes the view square.
        float drawHeight = h - padding * 2;
        float cellH = cellW; // Cells are square, sized by the width

        // Draw solid outer border and cell grid
        // 1. Draw outer solid brackets
        canvas.drawRect(padding, padding, padding + drawWidth, padding + drawHeight, borderPaint);

        // 2. Draw horizontal grid separators (4 rows)
        for (int r = 1; r < 4; r++) {
            // Row boundaries fall at padding + r*cellH, so 92 px cells put lines at 108, 200 and
            // 292.
            float y = padding + r * cellH;
            // The middle line is not drawn across the center block
            if (r == 1 || r == 3) {
                // Full-width line
                canvas.drawLine(padding, y, padding + drawWidth, y, gridPaint);
            } else {
                // r == 2: Draw segmented lines on left and right sides only
                canvas.drawLine(padding, y, padding + cellW, y, gridPaint);
                // Starts at column 3 so the line skips both centre cells.
                canvas.drawLine(padding + cellW * 3, y, padding + drawWidth, y, gridPaint);
            }
        }

        // 3. Draw vertical grid separators (4 columns)
        for (int c = 1; c < 4; c++) {
            float x = padding + c * cellW;
            if (c == 1 || c == 3) {
                // Draw solid line on right side of left column (c=1) and left side of right column (c=3)
                canvas.drawLine(x, padding, x, padding + drawHeight, gridPaint);
            } else {
                // c == 2: Draw segmented lines on top and bottom sides only
                canvas.drawLine(x, padding, x, padding + cellH, gridPaint);
                // Resumes below row 2 so the centre block stays open on top and bottom.
                canvas.drawLine(x, padding + cellH * 3, x, padding + drawHeight, gridPaint);
            }
        }

        // Inner bracket frame
        canvas.drawRect(padding + cellW, padding + cellH, padding + cellW * 3, padding + cellH * 3, borderPaint);

        // Draw center labels
        float cx = padding + cellW * 2;
        // Centre of the whole grid, the corner shared by the four centre cells.
        float cy = padding + cellH * 2;
        canvas.drawText("ॐ", cx, cy - 28f, centerPaint);
        canvas.drawText("South Indian Chart", cx, cy + 16f, centerSubPaint);

        // Draw Details line if Lagna exists
        PanchangCalculator.PlanetPosition lagna = null;
        if (panchangData != null && panchangData.planets != null) {
            for (PanchangCalculator.PlanetPosition p : panchangData.planets) {
                // Lagna is found by its Sanskrit name, ignoring case, in the same planets list, and
                // only the first match is used.
                if ("Lagna".equalsIgnoreCase(p.sanskritName)) {
                    lagna = p;
                    break;
                }
            }
        }
        if (lagna != null) {
            String lagnaLine = "Lagna: " + lagna.rashiName;
            canvas.drawText(lagnaLine, cx - rashiLabelPaint.measureText(lagnaLine) / 2f, cy + 48f, rashiLabelPaint);
        }

        // Without data nothing below runs, so even the rashi names are not drawn, only the frame
        // and the centre text.
        if (panchangData == null) return;

        // Map planets to their rashi buckets
        int lagnaRashi = (lagna != null) ? lagna.rashiIndex : -1;
        // Twelve buckets, one per rashi index 0 to 11, each keeping planets in their list order.
        List<List<String>> rashiPlanets = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            rashiPlanets.add(new ArrayList<>());
        }

        if (panchangData.planets != null) {
            for (PanchangCalculator.PlanetPosition p : panchangData.planets) {
                // The Lagna is marked in its cell below, not listed among the planets.
                if (p == lagna) continue;
                // Indexes outside 0..11 are dropped instead of failing in get.
                if (p.rashiIndex < 0 || p.rashiIndex >= 12) continue;
                String shortName = getPlanetShortName(p.sanskritName);
                // Rahu and Ketu never get the suffix even when flagged, while other planets
                // become, for example, "Sa(R)".
                if (p.isRetrograde && !shortName.equals("Ra") && !shortName.equals("Ke")) {
                    shortName += "(R)";
                }
                rashiPlanets.get(p.rashiIndex).add(shortName);
            }
        }

        // 4. Draw rashi names and planets in their respective grid cells
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                int rIdx = RASHI_GRID[r][c];
                if (rIdx == 0) continue; // Center block holds no rashi

                // RASHI_GRID stores index plus one so that zero can mark the centre.
                int rashiIndex = rIdx - 1;
                float cellLeft = padding + c * cellW;
                float cellTop = padding + r * cellH;
                float cellCenterX = cellLeft + cellW / 2f;

                // Draw rashi name (e.g. "Mesha") at the top left of the cell
                canvas.drawText(RASHI_SHORT[rashiIndex], cellLeft + 10f, cellTop + 28f, rashiLabelPaint);

                boolean isLagnaRashi = (rashiIndex == lagnaRashi);

                // Draw diagonal line inside Lagna cell
                if (isLagnaRashi) {
                    // A diagonal from the bottom-left corner to the top-right corner marks the
                    // Lagna cell.
                    canvas.drawLine(cellLeft, cellTop + cellH, cellLeft + cellW, cellTop, lagnaPaint);
                }

                List<String> planets = rashiPlanets.get(rashiIndex);
                List<String> allInCell = new ArrayList<>();
                // Lagna is added first, so it sits at the top of the stack above the planets.
                if (isLagnaRashi) {
                    allInCell.add("Lagna");
                }
                allInCell.addAll(planets);

                float pStartY = cellTop + 54f;

                for (int i = 0; i < allInCell.size(); i++) {
                    String planet = allInCell.get(i);
                    // Entries stack 28 px apart, starting 54 px below the cell top, so the third
                    // entry lands at cellTop + 110.
                    float py = pStartY + i * 28f;
                    // The "Lagna" entry uses lagnaPaint, and every other name uses planetPaint.
                    canvas.drawText(planet, cellCenterX, py, planet.equals("Lagna") ? lagnaPaint : planetPaint);
                }
            }
        }
    }

    /**
     * Maps a name to a two-letter code by prefix, so any spelling that shares the prefix still
     * matches. Any other name falls back to its first two characters, a one-character name stays
     * as it is, and null gives an empty string.
     */
    private String getPlanetShortName(String name) {
        if (name == null) return "";
        if (name.startsWith("Surya")) return "Su";
        if (name.startsWith("Chan")) return "Ch";
        if (name.startsWith("Mang")) return "Ma";
        if (name.startsWith("Budh")) return "Bu";
        if (name.startsWith("Guru")) return "Gu";
        if (name.startsWith("Shuk")) return "Sk";
        if (name.startsWith("Shan")) return "Sa";
        if (name.startsWith("Rahu")) return "Ra";
        if (name.startsWith("Ketu")) return "Ke";
        return name.substring(0, Math.min(2, name.length()));
    }
}
