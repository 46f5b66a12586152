/*
 * Holds three color ints computed once when the class is first initialized; the getters only
 * return them.
 */
package colors;

import theme.Theme;

import android.graphics.Color;

public final class ThemeColors {
    public static final ThemeColors INSTANCE = new ThemeColors();

    private static final int black;
    private static final int highlight;
    private static final int theme;

    public final int getBlack() {
        return black;
    }

    public final int getHighlight() {
        return highlight;
    }

    public final int getTheme() {
        return theme;
    }

    private ThemeColors() {}

    static {
        black = Color.BLACK;
        highlight = Color.rgb(200, 180, 10);
        // Read from Theme once at class initialization, so later changes to the current theme are
        // not seen here.
        theme = Theme.Companion.getCurrent();
    }
}
