/*
 * Defines three board presets, each holding a row count, a column count and a mine count; for
 * example, EXPERT is 30 rows by 16 columns with 99 mines.
 */
package com.beltanex.sl;

/**
 * 难度级别
 * name() 用于统计和最佳时间的存储键
 */
public enum Difficulty {
    BEGINNER(9, 9, 10),
    INTERMEDIATE(16, 16, 40),
    EXPERT(30, 16, 99);

    private final int rows;
    private final int cols;
    private final int mineCount;

    Difficulty(int rows, int cols, int mineCount) {
        this.rows = rows;
        this.cols = cols;
        this.mineCount = mineCount;
    }

    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }

    public int getMineCount() {
        return mineCount;
    }
}
