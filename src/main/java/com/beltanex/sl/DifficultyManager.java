/*
 * Persists the chosen Difficulty as its constant name in the private MinesweeperPrefs preferences
 * file and reads it back, so the choice outlives the activity that made it.
 */
package com.beltanex.sl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 难度管理器
 * 负责保存和读取所选难度
 */
public class DifficultyManager {

    private static final String PREFS_NAME = "MinesweeperPrefs";
    private static final String KEY_DIFFICULTY = "difficulty";

    private final SharedPreferences prefs;

    public DifficultyManager(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取当前难度
     */
    public Difficulty getDifficulty() {
        // With no key stored yet, the default is BEGINNER's name, so a first launch reads
        // BEGINNER.
        String difficultyName = prefs.getString(KEY_DIFFICULTY, Difficulty.BEGINNER.name());
        try {
            // A stored name that no longer matches a constant falls back to BEGINNER.
            return Difficulty.valueOf(difficultyName);
        } catch (IllegalArgumentException e) {
            return Difficulty.BEGINNER;
        }
    }

    /**
     * 保存难度
     */
    public void saveDifficulty(Difficulty difficulty) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getDifficulty already sees the new value.
        prefs.edit().putString(KEY_DIFFICULTY, difficulty.name()).apply();
    }
}
