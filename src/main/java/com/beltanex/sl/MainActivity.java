/*
 * Shows the start menu: each difficulty button stores its Difficulty and opens GameActivity,
 * another button opens StatisticsActivity, and the theme button lists every ThemeManager.Theme in
 * a single-choice dialog.
 */
package com.beltanex.sl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

/**
 * 主菜单
 * - 选择难度并开始游戏
 * - 查看统计
 * - 选择主题
 */
public class MainActivity extends Activity {

    private DifficultyManager difficultyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme step runs before setContentView, so the layout is inflated after it.
        new ThemeManager(this).applyTheme(this);
        setContentView(R.layout.activity_main);

        difficultyManager = new DifficultyManager(this);

        findViewById(R.id.btn_beginner).setOnClickListener(v -> startGame(Difficulty.BEGINNER));
        findViewById(R.id.btn_intermediate).setOnClickListener(v -> startGame(Difficulty.INTERMEDIATE));
        findViewById(R.id.btn_expert).setOnClickListener(v -> startGame(Difficulty.EXPERT));
        findViewById(R.id.btn_statistics).setOnClickListener(
                v -> startActivity(new Intent(this, StatisticsActivity.class)));
        findViewById(R.id.btn_theme).setOnClickListener(v -> showThemeDialog());
    }

    /**
     * 保存难度并开始游戏
     */
    private void startGame(Difficulty difficulty) {
        // The Intent carries no extras, so the choice reaches GameActivity only through the saved
        // preference.
        difficultyManager.saveDifficulty(difficulty);
        startActivity(new Intent(this, GameActivity.class));
    }

    /**
     * 显示主题选择对话框，选择后保存并重建界面
     */
    private void showThemeDialog() {
        ThemeManager themeManager = new ThemeManager(this);
        ThemeManager.Theme[] themes = ThemeManager.Theme.values();
        String[] names = new String[themes.length];
        for (int i = 0; i < themes.length; i++) {
            names[i] = themes[i].getDisplayName();
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_theme)
                .setSingleChoiceItems(names, themeManager.getTheme().ordinal(), (dialog, which) -> {
                    themeManager.saveTheme(themes[which]);
                    dialog.dismiss();
                    // recreate rebuilds this activity so that onCreate applies the newly saved
                    // theme.
                    recreate();
                })
                .show();
    }
}
