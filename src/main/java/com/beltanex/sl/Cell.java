/*
 * Holds one square's mine, revealed and flagged state plus its neighbouring-mine count; the fields
 * are package-private, so GameBoard writes them directly.
 */
package com.beltanex.sl;

/**
 * 单元格状态，由 GameBoard 修改
 */
public class Cell {

    boolean mine;
    boolean revealed;
    boolean flagged;
    int adjacentMines;

    public boolean isMine() {
        return mine;
    }

    public boolean isRevealed() {
        return revealed;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public int getAdjacentMines() {
        return adjacentMines;
    }
}
