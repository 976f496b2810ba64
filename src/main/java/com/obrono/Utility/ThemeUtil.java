/*
 * Keeps the app's selected theme style id in a shared static, persists it under the "app_theme"
 * preference, and converts between theme ids and their primary colors. loadTheme fills sThemeId
 * from storage, and changeTheme updates both the static and storage. getSelectedThemeColor maps
 * the current id to a color, and handleThemeChangedByColor maps a picked color back to a style.
 */
package com.obrono.Utility;

import android.content.Context;

import com.aos.aosboxpro.R;
import com.obrono.UI.Dialog.ThemeItem;

public class ThemeUtil {

    /**
     * Holds 0 until loadTheme or changeTheme assigns it.
     */
    public static int sThemeId;
    public static final int defaultTheme = ThemeItem.DEFAULT.getPrimaryColor();
    public static final int INDIGO_CYAN = ThemeItem.INDIGO_CYAN.getPrimaryColor();
    public static final int PINK_TEAL = ThemeItem.PINK_TEAL.getPrimaryColor();
    public static final int GREEN_ORANGE = ThemeItem.GREEN_ORANGE.getPrimaryColor();
    public static final int PURPLE_ORANGE = ThemeItem.PURPLE_ORANGE.getPrimaryColor();
    public static final int DEEP_ORANGE_CYAN = ThemeItem.DEEP_ORANGE_CYAN.getPrimaryColor();
    public static final int BLUE_GRAY_RED = ThemeItem.BLUE_GRAY_RED.getPrimaryColor();
    public static final int ORANGE_PURPLE = ThemeItem.ORANGE_PURPLE.getPrimaryColor();
    /**
     * Listed in the same order as the branches in handleThemeChangedByColor.
     */
    public static final int [] themesColors =new int[] {defaultTheme, INDIGO_CYAN, PINK_TEAL, GREEN_ORANGE, PURPLE_ORANGE, DEEP_ORANGE_CYAN, BLUE_GRAY_RED, ORANGE_PURPLE};

    public static void loadTheme(Context context) {
        // Falls back to the default theme id when nothing has been saved.
        sThemeId = G9SharedPreferences.getInstance(context).getPreferences("app_theme", ThemeItem.DEFAULT.getTheme());

    }

    public static void changeTheme(Context context, int newThemeId) {
        sThemeId = newThemeId;
        G9SharedPreferences.getInstance(context).setPreferences("app_theme", newThemeId);
    }

    //returns the primary color of the currently selected theme
    public static int getSelectedThemeColor() {

        // Compares each ThemeItem's theme id in turn. An id matching none of the eight falls back
        // to the default primary color.
        if (sThemeId == ThemeItem.DEFAULT.getTheme()) {
            return ThemeItem.DEFAULT.getPrimaryColor();
        } else if (sThemeId == ThemeItem.INDIGO_CYAN.getTheme()) {
            return ThemeItem.INDIGO_CYAN.getPrimaryColor();
        } else if (sThemeId == ThemeItem.PINK_TEAL.getTheme()) {
            return ThemeItem.PINK_TEAL.getPrimaryColor();
        } else if (sThemeId == ThemeItem.GREEN_ORANGE.getTheme()) {
            return ThemeItem.GREEN_ORANGE.getPrimaryColor();
        } else if (sThemeId == ThemeItem.PURPLE_ORANGE.getTheme()) {
            return ThemeItem.PURPLE_ORANGE.getPrimaryColor();
        } else if (sThemeId == ThemeItem.DEEP_ORANGE_CYAN.getTheme()) {
            return ThemeItem.DEEP_ORANGE_CYAN.getPrimaryColor();
        } else if (sThemeId == ThemeItem.BLUE_GRAY_RED.getTheme()) {
            return ThemeItem.BLUE_GRAY_RED.getPrimaryColor();
        } else if (sThemeId == ThemeItem.ORANGE_PURPLE.getTheme()) {
            return ThemeItem.ORANGE_PURPLE.getPrimaryColor();
        }
        return ThemeItem.DEFAULT.getPrimaryColor();
    }

    public static void handleThemeChangedByColor(Context context, int color) {
        // Colors are compared by value in order, so if two themes shared a primary color, the
        // first branch would win. A color matching none leaves the theme unchanged.
        if (color == defaultTheme) changeTheme(context, R.style.Theme_AppTheme);
        else if (color == INDIGO_CYAN) changeTheme(context, R.style.Theme_AppTheme_Indigo_Cyan);
        else if (color == PINK_TEAL) changeTheme(context, R.style.Theme_AppTheme_Pink_Teal);
        else if (color == GREEN_ORANGE) changeTheme(context, R.style.Theme_AppTheme_Green_Orange);
        else if (color == PURPLE_ORANGE) changeTheme(context, R.style.Theme_AppTheme_Purple_Orange);
        else if (color == DEEP_ORANGE_CYAN) changeTheme(context, R.style.Theme_AppTheme_DeepOrange_Cyan);
        else if (color == BLUE_GRAY_RED) changeTheme(context, R.style.Theme_AppTheme_BlueGray_Red);
        else if (color == ORANGE_PURPLE) changeTheme(context, R.style.Theme_AppTheme_Orange_Purple);
    }
}
