/*
 * Counts games, wins and losses for one difficulty or for a total; each add method raises its own
 * counter and totalGames together.
 */
package com.beltanex.sl;

/**
 * 单个难度（或总计）的统计数据
 */
public class Statistics {

    private int totalGames;
    private int wins;
    private int losses;

    public Statistics(int totalGames, int wins, int losses) {
        this.totalGames = totalGames;
        this.wins = wins;
        this.losses = losses;
    }

    public int getTotalGames() {
        return totalGames;
    }

    public int getWins() {
        return wins;
    }

    public int getLosses() {
        return losses;
    }

    public void addWin() {
        wins++;
        totalGames++;
    }

    public void addLoss() {
        losses++;
        totalGames++;
    }

    /**
     * 胜率（百分比），未玩过时为 0
     */
    public double getWinRate() {
        // 100.0 forces floating-point division: 1 win in 3 games gives 33.33..., not 0.
        return totalGames == 0 ? 0 : wins * 100.0 / totalGames;
    }
}
