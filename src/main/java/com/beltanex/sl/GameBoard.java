/*
 * Runs one minesweeper round on a rows by cols grid of Cell objects: initialize builds fresh cells
 * and places mines, after which revealCell, toggleFlag and the power-ups change them. Mines are
 * placed by shuffling the hidden cells, and the same pass recomputes every cell's neighbour count,
 * which lets shuffleMines reuse it in the middle of a round. Round state lives in gameOver,
 * gameWon, reviveUsed, the one-shot ignoreMineActive charge and hitMine. initialize must run
 * before any other cell access, since cells stays null until then.
 */
package com.beltanex.sl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 扫雷游戏逻辑
 * - 布雷与周围雷数
 * - 翻开（空白区域连锁展开）、标记
 * - 胜负判断、复活、打乱炸弹、无视炸弹
 */
public class GameBoard {

    private final int rows;
    private final int cols;
    private final int mineCount;
    /**
     * Indexed as [row][col].
     */
    private Cell[][] cells;

    private boolean gameOver;
    private boolean gameWon;
    private boolean reviveUsed;
    /**
     * Armed by activateIgnoreMine and cleared by the next tap that passes revealCell's guard,
     * whether or not that tap lands on a mine.
     */
    private boolean ignoreMineActive;
    /**
     * The mine that ended the round, hidden and flagged again by revive.
     */
    private Cell hitMine;

    public GameBoard(int rows, int cols, int mineCount) {
        this.rows = rows;
        this.cols = cols;
        this.mineCount = mineCount;
    }

    /**
     * 开始新的一局
     */
    public void initialize() {
        cells = new Cell[rows][cols];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                cells[r][c] = new Cell();
            }
        }
        gameOver = false;
        gameWon = false;
        reviveUsed = false;
        ignoreMineActive = false;
        hitMine = null;
        placeMines();
    }

    /**
     * 在所有未翻开的格子中随机放置全部地雷，并重新计算周围雷数
     */
    private void placeMines() {
        // Flagged but hidden cells are included, so a reshuffle can move a mine under or away from
        // a flag; revealed cells never receive a mine. mineCount must not exceed the number of
        // hidden cells, or hidden.get throws IndexOutOfBoundsException.
        List<Cell> hidden = new ArrayList<>();
        for (Cell[] row : cells) {
            for (Cell cell : row) {
                cell.mine = false;
                if (!cell.revealed) {
                    hidden.add(cell);
                }
            }
        }
        Collections.shuffle(hidden);
        for (int i = 0; i < mineCount; i++) {
            hidden.get(i).mine = true;
        }
        // The 3x3 window includes the cell itself, which only raises the count of a mine cell;
        // out-of-range neighbours are skipped, so corner (0,0) checks just four cells.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int count = 0;
                for (int nr = r - 1; nr <= r + 1; nr++) {
                    for (int nc = c - 1; nc <= c + 1; nc++) {
                        if (isInside(nr, nc) && cells[nr][nc].mine) {
                            count++;
                        }
                    }
                }
                cells[r][c].adjacentMines = count;
            }
        }
    }

    private boolean isInside(int r, int c) {
        return r >= 0 && r < rows && c >= 0 && c < cols;
    }

    public Cell getCell(int row, int col) {
        return cells[row][col];
    }

    /**
     * 翻开格子
     */
    public void revealCell(int row, int col) {
        Cell cell = cells[row][col];
        // Taps after the round ends, on open cells or on flags do nothing and leave the
        // ignore-mine charge armed.
        if (gameOver || cell.revealed || cell.flagged) {
            return;
        }
        // The charge is copied and cleared before branching, so exactly one accepted tap spends
        // it.
        boolean ignoreMine = ignoreMineActive;
        ignoreMineActive = false;

        if (cell.mine) {
            if (ignoreMine) {
                // 无视炸弹：该雷被标记，游戏继续
                cell.flagged = true;
            } else {
                cell.revealed = true;
                hitMine = cell;
                gameOver = true;
            }
            return;
        }

        // Only a safe tap can complete a win, so checkWin runs here and not on the mine path.
        open(row, col);
        checkWin();
    }

    /**
     * 翻开一个格子，周围无雷时继续展开相邻格子
     */
    private void open(int row, int col) {
        Cell cell = cells[row][col];
        if (cell.revealed || cell.flagged) {
            return;
        }
        cell.revealed = true;
        // A zero cell has no mine among its neighbours, so opening all of them never exposes a
        // mine; flags and cells that are already open stop the spread. Recursion depth can grow
        // with the size of a connected zero area.
        if (cell.adjacentMines == 0) {
            for (int r = row - 1; r <= row + 1; r++) {
                for (int c = col - 1; c <= col + 1; c++) {
                    if (isInside(r, c)) {
                        open(r, c);
                    }
                }
            }
        }
    }

    private void checkWin() {
        for (Cell[] row : cells) {
            for (Cell cell : row) {
                // Flags play no part: the round is won once every non-mine cell is open.
                if (!cell.mine && !cell.revealed) {
                    return;
                }
            }
        }
        gameOver = true;
        gameWon = true;
    }

    /**
     * 标记/取消标记
     */
    public void toggleFlag(int row, int col) {
        Cell cell = cells[row][col];
        if (!gameOver && !cell.revealed) {
            cell.flagged = !cell.flagged;
        }
    }

    /**
     * 剩余雷数 = 总雷数 - 已标记数
     */
    public int getRemainingMines() {
        int flags = 0;
        for (Cell[] row : cells) {
            for (Cell cell : row) {
                if (cell.flagged) {
                    flags++;
                }
            }
        }
        // Flags are not capped, so 11 flags on a 10-mine board give -1.
        return mineCount - flags;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public boolean isGameWon() {
        return gameWon;
    }

    public boolean isReviveUsed() {
        return reviveUsed;
    }

    public boolean isIgnoreMineActive() {
        return ignoreMineActive;
    }

    public void activateIgnoreMine() {
        ignoreMineActive = true;
    }

    /**
     * 复活：仅限失败且未用过复活时，踩中的雷被重新盖上并标记
     */
    public boolean revive() {
        // gameOver without gameWon is set only by a mine hit, so hitMine is non-null past this
        // check.
        if (!gameOver || gameWon || reviveUsed) {
            return false;
        }
        reviveUsed = true;
        hitMine.revealed = false;
        hitMine.flagged = true;
        gameOver = false;
        return true;
    }

    /**
     * 打乱炸弹：游戏未结束时，在未翻开的格子中重新布雷，旗帜保持不变
     */
    public boolean shuffleMines() {
        if (gameOver) {
            return false;
        }
        // Counts are recomputed for open cells too, so an open cell's adjacentMines may change.
        placeMines();
        return true;
    }
}
