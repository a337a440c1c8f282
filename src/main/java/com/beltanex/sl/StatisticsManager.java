/*
 * Persists per-difficulty game counts as integers in the MinesweeperPrefs preferences file and
 * turns them into Statistics objects. Each difficulty has three keys, built from a prefix plus the
 * enum constant name. recordWin and recordLoss read, change and write back through getStatistics
 * and saveStatistics. getTotalStatistics sums getStatistics over every difficulty.
 */
package com.beltanex.sl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 统计信息管理器
 * 负责保存和读取游戏统计数据
 */
public class StatisticsManager {

    /**
     * ThemeManager opens the same file name, so the keys here must stay distinct from its theme
     * key.
     */
    private static final String PREFS_NAME = "MinesweeperPrefs";
    private static final String KEY_TOTAL_GAMES = "total_games_";
    private static final String KEY_WINS = "wins_";
    private static final String KEY_LOSSES = "losses_";

    private final SharedPreferences prefs;

    public StatisticsManager(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取指定难度的统计数据
     *
     * @param difficulty 难度级别
     * @return 统计数据对象
     */
    public Statistics getStatistics(Difficulty difficulty) {
        String difficultyName = difficulty.name();
        // Missing keys read as 0, so a difficulty never played yields 0/0/0. For example, BEGINNER
        // reads "total_games_BEGINNER", "wins_BEGINNER" and "losses_BEGINNER"; renaming an enum
        // constant leaves its stored counts unreachable.
        int totalGames = prefs.getInt(KEY_TOTAL_GAMES + difficultyName, 0);
        int wins = prefs.getInt(KEY_WINS + difficultyName, 0);
        int losses = prefs.getInt(KEY_LOSSES + difficultyName, 0);
        return new Statistics(totalGames, wins, losses);
    }

    /**
     * 保存统计数据
     *
     * @param difficulty 难度级别
     * @param stats 统计数据对象
     */
    public void saveStatistics(Difficulty difficulty, Statistics stats) {
        String difficultyName = difficulty.name();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_TOTAL_GAMES + difficultyName, stats.getTotalGames());
        editor.putInt(KEY_WINS + difficultyName, stats.getWins());
        editor.putInt(KEY_LOSSES + difficultyName, stats.getLosses());
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getStatistics call made right afterwards already sees the new counts.
        editor.apply();
    }

    /**
     * 记录一次胜利
     *
     * @param difficulty 难度级别
     */
    public void recordWin(Difficulty difficulty) {
        Statistics stats = getStatistics(difficulty);
        // Total games is saved from whatever the Statistics object reports after addWin; it is not
        // recomputed from wins plus losses here.
        stats.addWin();
        saveStatistics(difficulty, stats);
    }

    /**
     * 记录一次失败
     *
     * @param difficulty 难度级别
     */
    public void recordLoss(Difficulty difficulty) {
        Statistics stats = getStatistics(difficulty);
        stats.addLoss();
        saveStatistics(difficulty, stats);
    }

    /**
     * 获取所有难度的统计数据总和
     *
     * @return 总统计数据对象
     */
    public Statistics getTotalStatistics() {
        int totalGames = 0;
        int totalWins = 0;
        int totalLosses = 0;

        // Difficulty.values() covers every enum constant, so a newly added level is included in
        // the totals without changes here.
        for (Difficulty difficulty : Difficulty.values()) {
            Statistics stats = getStatistics(difficulty);
            totalGames += stats.getTotalGames();
            totalWins += stats.getWins();
            totalLosses += stats.getLosses();
        }

        return new Statistics(totalGames, totalWins, totalLosses);
    }
}
