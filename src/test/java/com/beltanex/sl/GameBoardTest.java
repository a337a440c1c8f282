/*
 * Exercises GameBoard directly on a 9 by 9 board with 10 mines. JUnit builds a new instance for
 * each test method, so the constructor's initialize gives every test its own random layout, and
 * each assertion is written to hold for any placement. The helpers find cells by kind, count mines
 * or open cells, open every safe cell, or step on a mine.
 */
package com.beltanex.sl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameBoardTest {

    private final GameBoard board = new GameBoard(9, 9, 10);

    public GameBoardTest() {
        board.initialize();
    }

    /**
     * Returns the first matching hidden, unflagged cell in row-major order, or fails the test when
     * none is left.
     */
    private int[] find(boolean mine) {
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                Cell cell = board.getCell(r, c);
                if (cell.isMine() == mine && !cell.isRevealed() && !cell.isFlagged()) {
                    return new int[] {r, c};
                }
            }
        }
        throw new AssertionError("no such cell");
    }

    /**
     * Passing true counts mines, and passing false counts revealed cells.
     */
    private int count(boolean mines) {
        int n = 0;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                Cell cell = board.getCell(r, c);
                n += (mines ? cell.isMine() : cell.isRevealed()) ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Cells already opened by a flood are ignored by revealCell's guard, and opening the last safe
     * cell triggers the win.
     */
    private void revealAllSafe() {
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (!board.getCell(r, c).isMine()) {
                    board.revealCell(r, c);
                }
            }
        }
    }

    /**
     * Flagged mines are skipped, so after a revive re-flags the hit mine, the next call steps on a
     * different one.
     */
    private void hitMine() {
        int[] mine = find(true);
        board.revealCell(mine[0], mine[1]);
    }

    @Test
    public void zeroCellOpensItsAreaAndCountsMatchNeighbours() {
        assertEquals(10, count(true));
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                // Opening every safe zero cell should leave open exactly the cells whose 3x3
                // window, which includes the cell itself, holds an open zero cell.
                if (!board.getCell(r, c).isMine() && board.getCell(r, c).getAdjacentMines() == 0) {
                    board.revealCell(r, c);
                }
            }
        }
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                Cell cell = board.getCell(r, c);
                int mines = 0;
                boolean neighbourOfOpenZero = false;
                for (int nr = Math.max(0, r - 1); nr <= Math.min(8, r + 1); nr++) {
                    for (int nc = Math.max(0, c - 1); nc <= Math.min(8, c + 1); nc++) {
                        Cell n = board.getCell(nr, nc);
                        mines += n.isMine() ? 1 : 0;
                        neighbourOfOpenZero |= n.isRevealed() && n.getAdjacentMines() == 0;
                    }
                }
                // Counts are checked only on safe cells, whose own square adds nothing to the
                // window sum.
                if (!cell.isMine()) {
                    assertEquals(mines, cell.getAdjacentMines());
                }
                assertEquals(neighbourOfOpenZero, cell.isRevealed());
            }
        }
    }

    @Test
    public void revealingEverySafeCellWins() {
        revealAllSafe();
        assertTrue(board.isGameOver());
        assertTrue(board.isGameWon());
        // A won round cannot be revived.
        assertFalse(board.revive());
    }

    @Test
    public void mineLosesAndReviveWorksOnce() {
        int[] mine = find(true);
        board.revealCell(mine[0], mine[1]);
        assertTrue(board.isGameOver());
        assertFalse(board.isGameWon());
        int[] safe = find(false);
        // Taps after a loss are ignored.
        board.revealCell(safe[0], safe[1]);
        assertFalse(board.getCell(safe[0], safe[1]).isRevealed());

        assertTrue(board.revive());
        assertFalse(board.isGameOver());
        assertTrue(board.isReviveUsed());
        assertFalse(board.getCell(mine[0], mine[1]).isRevealed());
        assertTrue(board.getCell(mine[0], mine[1]).isFlagged());

        // The second hit cannot be revived, and the failed attempt leaves the round lost.
        hitMine();
        assertTrue(board.isGameOver());
        assertFalse(board.revive());
        assertTrue(board.isGameOver());
    }

    @Test
    public void ignoreMinePassesOneMineAndIsSpentByOneTap() {
        board.activateIgnoreMine();
        int[] mine = find(true);
        // The armed charge turns the mine into a flag and is used up.
        board.revealCell(mine[0], mine[1]);
        assertFalse(board.isGameOver());
        assertTrue(board.getCell(mine[0], mine[1]).isFlagged());
        assertFalse(board.isIgnoreMineActive());

        board.activateIgnoreMine();
        int[] safe = find(false);
        // A safe tap also spends the charge, so the next mine ends the round.
        board.revealCell(safe[0], safe[1]);
        assertFalse(board.isIgnoreMineActive());
        hitMine();
        assertTrue(board.isGameOver());
    }

    @Test
    public void flagsBlockRevealAndLowerRemainingCount() {
        int[] safe = find(false);
        board.toggleFlag(safe[0], safe[1]);
        assertEquals(9, board.getRemainingMines());
        // A flag blocks revealing and lowers the remaining count from 10 to 9.
        board.revealCell(safe[0], safe[1]);
        assertFalse(board.getCell(safe[0], safe[1]).isRevealed());
        board.toggleFlag(safe[0], safe[1]);
        assertEquals(10, board.getRemainingMines());

        board.revealCell(safe[0], safe[1]);
        // Once the cell is open, flagging it does nothing.
        board.toggleFlag(safe[0], safe[1]);
        assertFalse(board.getCell(safe[0], safe[1]).isFlagged());
    }

    @Test
    public void shuffleKeepsMineCountFlagsAndRevealedCellsFree() {
        int[] safe = find(false);
        board.revealCell(safe[0], safe[1]);
        // The flag goes on a real mine, which the shuffle may move, yet the flag itself stays.
        int[] flagged = find(true);
        board.toggleFlag(flagged[0], flagged[1]);
        int revealed = count(false);

        assertTrue(board.shuffleMines());
        assertEquals(10, count(true));
        // Revealed cells are untouched, so their count is unchanged and none of them gets a mine.
        assertEquals(revealed, count(false));
        assertTrue(board.getCell(flagged[0], flagged[1]).isFlagged());
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                assertFalse(board.getCell(r, c).isRevealed() && board.getCell(r, c).isMine());
            }
        }

        hitMine();
        // After a loss, shuffling is refused.
        assertFalse(board.shuffleMines());
    }

    @Test
    public void initializeStartsAFreshRound() {
        board.activateIgnoreMine();
        // With ignore-mine armed, the first hit only flags a mine and the second loses; revive
        // then restores play before initialize resets everything.
        hitMine();
        hitMine();
        board.revive();
        board.activateIgnoreMine();
        board.initialize();
        assertFalse(board.isGameOver());
        assertFalse(board.isReviveUsed());
        assertFalse(board.isIgnoreMineActive());
        assertEquals(10, board.getRemainingMines());
        // A fresh round has no open cells, no flags and all 10 mines.
        assertEquals(0, count(false));
        assertEquals(10, count(true));
    }
}
