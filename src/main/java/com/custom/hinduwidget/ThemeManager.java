/*
 * Keeps a fixed, ordered list of named color palettes built once when the class loads, stores the
 * chosen palette's list position in private shared preferences, and turns that choice into colors
 * for views and window bars. Reads flow through getSelectedThemeIndex into getPalette, which maps
 * any out-of-range stored value to the first palette, so every getActive helper and
 * applyThemeToActivity always receive a palette. The drawable helpers take colors and screen
 * density as arguments and read no state, so callers usually pass colors taken from
 * getActivePalette. All members are static, and the palette list is the only shared state; it is
 * filled before any method can run.
 */
package com.custom.hinduwidget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;
import java.util.List;

public class ThemeManager {

    /**
     * Reads and writes both go through this file name and the key below, so renaming either hides
     * every previously saved choice and brings back the default of 0.
     */
    private static final String PREFS_NAME = "m3_theme_prefs";
    private static final String KEY_THEME_INDEX = "active_japanese_theme_index";

    /**
     * Holds one theme's names and colors; each color arrives as a string and is turned into a
     * packed ARGB int once, so readers use the int fields directly.
     */
    public static class JapanesePalette {
        public final int id;
        public final String nameKanji;
        public final String nameRomaji;
        public final String nameEnglish;
        public final String description;

        // Material 3 semantic colors
        public final int primary;
        public final int onPrimary;
        public final int primaryContainer;
        public final int onPrimaryContainer;
        public final int secondary;
        public final int surface;
        public final int surfaceContainer;
        public final int surfaceContainerHigh;
        public final int onSurface;
        public final int onSurfaceVariant;

        // Preview swatches
        public final int swatch1;
        public final int swatch2;

        /**
         * The ten role colors follow the field order from primary to onSurfaceVariant, then come
         * the two swatches; because all of them are Strings, a swapped pair still compiles and
         * only shows up as wrong colors.
         */
        public JapanesePalette(int id, String nameKanji, String nameRomaji, String nameEnglish, String description,
                               String primary, String onPrimary, String primaryContainer, String onPrimaryContainer,
                               String secondary, String surface, String surfaceContainer, String surfaceContainerHigh,
                               String onSurface, String onSurfaceVariant, String swatch1, String swatch2) {
            this.id = id;
            this.nameKanji = nameKanji;
            this.nameRomaji = nameRomaji;
            this.nameEnglish = nameEnglish;
            this.description = description;

            // Color.parseColor throws IllegalArgumentException for a string it cannot read, and
            // every palette is built in the static initializer, so one bad value makes loading
            // ThemeManager itself fail.
            this.primary = Color.parseColor(primary);
            this.onPrimary = Color.parseColor(onPrimary);
            this.primaryContainer = Color.parseColor(primaryContainer);
            this.onPrimaryContainer = Color.parseColor(onPrimaryContainer);
            this.secondary = Color.parseColor(secondary);
            this.surface = Color.parseColor(surface);
            this.surfaceContainer = Color.parseColor(surfaceContainer);
            this.surfaceContainerHigh = Color.parseColor(surfaceContainerHigh);
            this.onSurface = Color.parseColor(onSurface);
            this.onSurfaceVariant = Color.parseColor(onSurfaceVariant);

            // Swatches are parsed from their own arguments rather than copied from primary and
            // secondary, so a palette can preview colors that differ from its roles.
            this.swatch1 = Color.parseColor(swatch1);
            this.swatch2 = Color.parseColor(swatch2);
        }

        public String getDisplayName() {
            // For palette 0 this gives "朱色・山吹 (Shu-iro & Yamabuki) • Vermilion & Gold".
            return nameKanji + " (" + nameRomaji + ") • " + nameEnglish;
        }
    }

    /**
     * getPalette looks palettes up by list position, not by the id field, so the static block adds
     * each entry in order with an id equal to its position; inserting one in the middle would
     * shift every saved choice after it.
     */
    private static final List<JapanesePalette> PALETTES = new ArrayList<>();

    static {
        // ———————————————————————————————————————————————————————————————————————————
        // 0. 朱色・山吹 (Shu-iro & Yamabuki) - Vermilion & Gold
        // ———————————————————————————————————————————————————————————————————————————
        PALETTES.add(new JapanesePalette(
                0, "朱色・山吹", "Shu-iro & Yamabuki", "Vermilion & Gold",
                "Classical Vedic temple lacquer, sacred kumkum, and autumn golden kerria.",
                "#BF4A1D", "#FFFFFF", "#6D2400", "#FFDCC2",
                "#FFB74D", "#1C1B18", "#26231E", "#322D26",
                "#EDE0D4", "#C8BEB3", "#BF4A1D", "#FFB74D"
        ));

        // ———————————————————————————————————————————————————————————————————————————
        // 1. 鶯色・桜 (Uguisu & Sakura) - Matcha Olive & Blossom
        // ———————————————————————————————————————————————————————————————————————————
        PALETTES.add(new JapanesePalette(
                1, "鶯色・桜", "Uguisu & Sakura", "Matcha Olive & Blossom",
                "Subtle spring foliage, contemplative matcha green, and delicate petal rose.",
                "#7CB342", "#1B3700", "#2F5200", "#DCF5B5",
                "#F48FB1", "#171C17", "#212821", "#2A332A",
                "#E4EFE4", "#BECABE", "#7CB342", "#F48FB1"
        ));

        // ———————————————————————————————————————————————————————————————————————————
        // 2. 瑠璃・月 (Ruri & Tsuki) - Ultramarine & Moon Pearl
        // ———————————————————————————————————————————————————————————————————————————
        PALETTES.add(new JapanesePalette(
                2, "瑠璃・月", "Ruri & Tsuki", "Ultramarine & Moon Pearl",
                "Meditative midnight sky, lapis lazuli jewel, and glowing celestial gold.",
                "#5C6BC0", "#FFFFFF", "#283593", "#E8EAF6",
                "#FFD54F", "#161822", "#1F2231", "#292D3E",
                "#E6E8F2", "#C2C5D6", "#5C6BC0", "#FFD54F"
        ));

        // ———————————————————————————————————————————————————————————————————————————
        // 3. 黒檀・琥珀 (Kokutan & Kohaku) - Ebony & Rich Amber
        // ———————————————————————————————————————————————————————————————————————————
        PALETTES.add(new JapanesePalette(
                3, "黒檀・琥珀", "Kokutan & Kohaku", "Ebony & Rich Amber",
                "High-contrast Zen minimalism: polished charcoal wood and warm sunstone amber.",
                "#FFA726", "#4D2C00", "#663C00", "#FFE0B2",
                "#FFCC80", "#141414", "#212121", "#2D2D2D",
                "#F5F0EB", "#D1CCC6", "#FFA726", "#8D6E63"
        ));

        // ———————————————————————————————————————————————————————————————————————————
        // 4. 浅葱・白菊 (Asagi & Shiragiku) - Morning Teal & Chrysanthemum
        // ———————————————————————————————————————————————————————————————————————————
        PALETTES.add(new JapanesePalette(
                4, "浅葱・白菊", "Asagi & Shiragiku", "Morning Teal & Chrysanthemum",
                "Refreshing mineral water, Kyoto riverbank turquoise, and pure chrysanthemum.",
                "#26A69A", "#003731", "#004D40", "#B2DFDB",
                "#80CBC4", "#141C1B", "#1C2725", "#253431",
                "#E0F2F1", "#B2DFDB", "#26A69A", "#80CBC4"
        ));

        // ———————————————————————————————————————————————————————————————————————————
        // 5. 紫・柿 (Murasaki & Kaki) - Royal Violet & Persimmon
        // ———————————————————————————————————————————————————————————————————————————
        PALETTES.add(new JapanesePalette(
                5, "紫・柿", "Murasaki & Kaki", "Royal Violet & Persimmon",
                "Heian court royal purple harmonized with rich ripe autumn persimmon orange.",
                "#AB47BC", "#FFFFFF", "#6A1B9A", "#F3E5F5",
                "#FF7043", "#1A161E", "#26202C", "#322A3B",
                "#EFE8F2", "#CEC4D3", "#AB47BC", "#FF7043"
        ));

        // ———————————————————————————————————————————————————————————————————————————
        // 6. 藍・茜 (Ai & Akane) - Indigo & Madder Red
        // ———————————————————————————————————————————————————————————————————————————
        PALETTES.add(new JapanesePalette(
                6, "藍・茜", "Ai & Akane", "Indigo & Madder Red",
                "Traditional samurai indigo cloth paired with rich crimson-madder herb dye.",
                "#3F51B5", "#FFFFFF", "#1A237E", "#C5CAE9",
                "#E53935", "#131620", "#1C2130", "#272E42",
                "#E8EAF6", "#C5CAE9", "#3F51B5", "#E53935"
        ));

        // ———————————————————————————————————————————————————————————————————————————
        // 7. 若竹・山葡萄 (Wakatake & Yamabudou) - Young Bamboo & Wild Grape
        // ———————————————————————————————————————————————————————————————————————————
        PALETTES.add(new JapanesePalette(
                7, "若竹・山葡萄", "Wakatake & Yamabudou", "Young Bamboo & Wild Grape",
                "Fresh green bamboo grove contrasted against deep mountain wild grapes.",
                "#00897B", "#FFFFFF", "#004D40", "#B2DFDB",
                "#8E24AA", "#121A18", "#1A2624", "#233330",
                "#E0F2F1", "#B2DFDB", "#00897B", "#8E24AA"
        ));
    }

    public static List<JapanesePalette> getAllPalettes() {
        // Returns the shared list itself rather than a copy, so any change a caller makes alters
        // what getPalette and every active-palette lookup see.
        return PALETTES;
    }

    public static JapanesePalette getPalette(int index) {
        // Any index outside 0 to size minus one, such as -1 or 8 with the eight palettes here,
        // falls back to the first palette instead of throwing, so a stale stored value still
        // yields a theme.
        if (index < 0 || index >= PALETTES.size()) {
            return PALETTES.get(0);
        }
        return PALETTES.get(index);
    }

    // ———————————————————————————————————————————————————————————————————————————
    // PREFERENCES INTEGRATION
    // ———————————————————————————————————————————————————————————————————————————

    public static int getSelectedThemeIndex(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved yet, so a fresh install starts on the first
        // palette; the stored number comes back unchecked and may be out of range.
        return prefs.getInt(KEY_THEME_INDEX, 0);
    }

    public static void setSelectedThemeIndex(Context context, int index) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getSelectedThemeIndex already sees the new value; no range check happens
        // here, and bounding is left to getPalette.
        prefs.edit().putInt(KEY_THEME_INDEX, index).apply();
    }

    public static JapanesePalette getActivePalette(Context context) {
        // Reads the preference on every call, so a caller needing several colors can fetch the
        // palette once instead of calling the single-color helpers one after another.
        return getPalette(getSelectedThemeIndex(context));
    }

    /**
     * This and the next two helpers each do a full preference read and palette lookup to return
     * one color.
     */
    public static int getActivePrimary(Context context) {
        return getActivePalette(context).primary;
    }

    public static int getActiveSecondary(Context context) {
        return getActivePalette(context).secondary;
    }

    public static int getActivePrimaryContainer(Context context) {
        return getActivePalette(context).primaryContainer;
    }

    // ———————————————————————————————————————————————————————————————————————————
    // UI DRAWABLE HELPERS (Material 3 styles)
    // ———————————————————————————————————————————————————————————————————————————

    public static GradientDrawable createCardHighlight(int activeBorderColor, int activeBgColor, float density) {
        // Radius and stroke width are given in dp and scaled by density; the width is cast to int,
        // which truncates, so at density 2.625 the stroke is 5.25 and becomes 5 pixels.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(16f * density);
        drawable.setColor(activeBgColor);
        drawable.setStroke((int) (2f * density), activeBorderColor);
        return drawable;
    }

    public static GradientDrawable createPillIndicator(int themeColor, float density) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable limits the radius to half the shorter side, so this oversized value
        // always rounds the short ends fully and gives a pill at any view size.
        drawable.setCornerRadius(9999f * density);
        drawable.setColor(themeColor);
        return drawable;
    }

    public static GradientDrawable createChipDrawable(int strokeColor, int fillColor, float density) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(12f * density);
        drawable.setColor(fillColor);
        // At density 1.5 the width is 1.5 × 1.5 = 2.25, truncated to 2 pixels; at density 1.0 it
        // becomes 1, so the half dp is lost on low-density screens.
        drawable.setStroke((int) (1.5f * density), strokeColor);
        return drawable;
    }

    public static GradientDrawable createBadge(int bgColor, float density) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Fill only, with no stroke, and a tighter 6 dp radius than the chip's 12 dp and the
        // card's 16 dp.
        drawable.setCornerRadius(6f * density);
        drawable.setColor(bgColor);
        return drawable;
    }

    // ———————————————————————————————————————————————————————————————————————————
    // APP SYSTEM CHROME UPDATES
    // ———————————————————————————————————————————————————————————————————————————

    public static void applyThemeToActivity(Activity activity) {
        // The activity serves as the Context for the preference read, so the bars follow the same
        // stored choice as every other lookup, including one saved just before this call.
        JapanesePalette p = getActivePalette(activity);

        // The null check skips the color change when the activity has no window.
        if (activity.getWindow() != null) {
            // The status bar takes the base surface color and the navigation bar the
            // surfaceContainer color, so the two bars use different layers of the same palette.
            activity.getWindow().setStatusBarColor(p.surface);
            activity.getWindow().setNavigationBarColor(p.surfaceContainer);
        }
    }
}
