/*
 * Stores the chosen theme by enum constant name in the MinesweeperPrefs preferences file and maps
 * it to a style resource. applyTheme reads the saved choice through getTheme and calls setTheme on
 * the given context. Callers must invoke it before inflating any views.
 */
package com.beltanex.sl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 主题管理器
 * 负责管理应用的主题设置
 */
public class ThemeManager {

    /**
     * 支持的主题类型
     */
    public enum Theme {
        DEFAULT("\u699b\u6a3f\ue17b", R.style.AppTheme),
        DARK("\u5a23\u8fab\u58ca", R.style.AppTheme_Dark),
        CLASSIC("\u7f01\u5fd3\u5400", R.style.AppTheme_Classic);

        private final String displayName;
        /**
         * Style resource that applyTheme passes to Context.setTheme.
         */
        private final int styleResId;

        Theme(String displayName, int styleResId) {
            this.displayName = displayName;
            this.styleResId = styleResId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getStyleResId() {
            return styleResId;
        }
    }

    private static final String PREFS_NAME = "MinesweeperPrefs";
    private static final String KEY_THEME = "theme";

    private SharedPreferences prefs;

    /**
     * 构造函数
     *
     * @param context 应用上下文
     */
    public ThemeManager(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取当前主题
     *
     * @return 当前主题类型
     */
    public Theme getTheme() {
        // An absent key yields DEFAULT's name. An unknown stored name, such as a removed constant,
        // makes valueOf throw, which also falls back to DEFAULT.
        String themeName = prefs.getString(KEY_THEME, Theme.DEFAULT.name());
        try {
            return Theme.valueOf(themeName);
        } catch (IllegalArgumentException e) {
            return Theme.DEFAULT;
        }
    }

    /**
     * 保存主题
     *
     * @param theme 主题类型
     */
    public void saveTheme(Theme theme) {
        // Only the constant name is stored, not the display name or style id, so renaming a
        // constant makes earlier saves fall back to DEFAULT.
        prefs.edit().putString(KEY_THEME, theme.name()).apply();
    }

    /**
     * 应用主题到指定上下文
     *
     * @param context 目标上下文
     */
    public void applyTheme(Context context) {
        Theme theme = getTheme();
        context.setTheme(theme.getStyleResId());
    }
}
