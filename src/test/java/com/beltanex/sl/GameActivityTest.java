/*
 * Drives GameActivity under Robolectric by clicking its grid buttons and dialog buttons, while
 * reading the activity's own GameBoard through reflection to pick safe or mined cells. Time moves
 * only when idle advances the main looper's clock, which is how the timer and the best-time text
 * are checked. Outcomes are read from the MinesweeperPrefs preferences, from toasts and from the
 * latest shown AlertDialog, covering a win, a loss with or without revive, the revive-code dialog,
 * shuffling, ignore-mine and restart.
 */
package com.beltanex.sl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * The file name matches DifficultyManager's, so keys the game writes, such as
     * best_time_BEGINNER and losses_BEGINNER, can be read here.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("MinesweeperPrefs", Context.MODE_PRIVATE);
    private GameActivity activity;
    private GameBoard board;
    private int cols;

    /**
     * The difficulty is saved before the activity is built because no Intent extra carries it; the
     * board is read from the private gameBoard field, so renaming that field breaks every test
     * here.
     */
    private void start(Difficulty difficulty) throws Exception {
        new DifficultyManager(RuntimeEnvironment.getApplication()).saveDifficulty(difficulty);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Field field = GameActivity.class.getDeclaredField("gameBoard");
        field.setAccessible(true);
        board = (GameBoard) field.get(activity);
        cols = difficulty.getCols();
    }

    private Button button(int r, int c) {
        // Children are in row-major order, so with 9 columns cell (2, 3) is child 2 * 9 + 3 = 21.
        return (Button) ((GridLayout) activity.findViewById(R.id.grid_board)).getChildAt(r * cols + c);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the first enabled hidden, unflagged cell that is (or is not) a mine. */
    private void tap(boolean mine) {
        GridLayout grid = activity.findViewById(R.id.grid_board);
        for (int i = 0; i < grid.getChildCount(); i++) {
            Cell cell = board.getCell(i / cols, i % cols);
            // Disabled buttons are skipped, and when nothing matches the method returns without
            // clicking.
            if (cell.isMine() == mine && !cell.isRevealed() && !cell.isFlagged() && grid.getChildAt(i).isEnabled()) {
                grid.getChildAt(i).performClick();
                return;
            }
        }
    }

    private static void idle(long millis) {
        // Runs every main-looper task due within the given span, so the activity's timer ticks as
        // if that much time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void winningARoundSavesBestTimeAndCountsTheWin() throws Exception {
        for (Difficulty difficulty : new Difficulty[] {Difficulty.BEGINNER, Difficulty.INTERMEDIATE}) {
            start(difficulty);
            GridLayout grid = activity.findViewById(R.id.grid_board);
            assertEquals(difficulty.getRows() * cols, grid.getChildCount());
            assertEquals("最佳：--:--", text(R.id.tv_best_time));

            tap(false);
            // One tap followed by two seconds of looper time must read 00:02; no later idle
            // happens before the win, so the winning time stays at two seconds.
            idle(2000);
            assertEquals("00:02", text(R.id.tv_timer));

            int mine = 0;
            // A row-major scan for the first mine; every preset has mines, so the scan stops
            // inside the grid.
            while (!board.getCell(mine / cols, mine % cols).isMine()) {
                mine++;
            }
            Button mineButton = button(mine / cols, mine % cols);
            // A long press flags the cell and lowers the counter by one, and a second long press
            // removes the flag and restores the counter.
            mineButton.performLongClick();
            assertEquals("🚩", mineButton.getText().toString());
            assertEquals("剩余雷数：" + (difficulty.getMineCount() - 1), text(R.id.tv_mine_count));
            mineButton.performLongClick();
            assertEquals("", mineButton.getText().toString());
            assertEquals("剩余雷数：" + difficulty.getMineCount(), text(R.id.tv_mine_count));

            // Only safe cells are tapped, so this loop can end only in a win; each tap may
            // flood-open many cells.
            while (!board.isGameOver()) {
                tap(false);
            }
            for (int i = 0; i < grid.getChildCount(); i++) {
                Cell cell = board.getCell(i / cols, i % cols);
                if (!cell.isMine()) {
                    int n = cell.getAdjacentMines();
                    // Zero cells show an empty label, and the others show their neighbour count.
                    assertEquals(n > 0 ? String.valueOf(n) : "", ((Button) grid.getChildAt(i)).getText().toString());
                }
            }
            assertEquals("胜利！", String.valueOf(shadowOf(latestDialog()).getTitle()));
            assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("用时：00:02"));
            assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("新纪录！"));
            // The best time is stored in whole seconds under best_time_ plus the constant name.
            assertEquals(2, prefs.getInt("best_time_" + difficulty.name(), 0));
            assertEquals("最佳：00:02", text(R.id.tv_best_time));
            // Each difficulty keeps its own wins, so the second pass also expects one.
            assertEquals(1, new StatisticsManager(activity).getStatistics(difficulty).getWins());
        }

        // A win that only ties the stored best is no new record.
        activity.findViewById(R.id.btn_restart).performClick();
        tap(false);
        // 2500 ms still reads as two whole seconds, the same as INTERMEDIATE's stored best of 2.
        idle(2500);
        while (!board.isGameOver()) {
            tap(false);
        }
        assertFalse(shadowOf(latestDialog()).getMessage().toString().contains("新纪录！"));
    }

    @Test
    public void mineOffersOneReviveByCodeOrCountsALoss() throws Exception {
        start(Difficulty.BEGINNER);
        // Stepping on a mine first offers the revive dialog, whose custom view is the code field.
        tap(true);
        AlertDialog revive = latestDialog();
        assertEquals("复活", String.valueOf(shadowOf(revive).getTitle()));
        EditText input = (EditText) shadowOf(revive).getView();
        // An empty or wrong code shows a toast, and the positive button leaves the dialog open for
        // another try.
        for (String wrong : new String[] {"", "nope"}) {
            input.setText(wrong);
            revive.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("复活码无效", ShadowToast.getTextOfLatestToast());
            assertTrue(revive.isShowing());
        }
        input.setText("suixin");
        revive.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(revive.isShowing());
        assertFalse(board.isGameOver());
        String time = text(R.id.tv_timer);
        idle(3000);
        // The timer runs again after a revive, so three more seconds change its text.
        assertNotEquals(time, text(R.id.tv_timer));

        tap(true);
        // With the revive spent, a second mine goes straight to the loss dialog and counts one
        // loss.
        assertEquals("游戏失败", String.valueOf(shadowOf(latestDialog()).getTitle()));
        assertEquals(1, prefs.getInt("losses_BEGINNER", 0));

        activity.findViewById(R.id.btn_restart).performClick();
        tap(true);
        // Declining the revive with the negative button also ends in the loss dialog; idle(0) runs
        // the pending main-looper work before the check.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals("游戏失败", String.valueOf(shadowOf(latestDialog()).getTitle()));
        assertEquals(2, prefs.getInt("losses_BEGINNER", 0));
    }

    @Test
    public void reviveCodeDialogShowsAndCopiesTheCode() throws Exception {
        start(Difficulty.BEGINNER);
        // The revive-code dialog shows the accepted code, and its neutral button copies the code
        // to the clipboard and shows a toast.
        activity.findViewById(R.id.btn_get_revive).performClick();
        assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("suixin"));
        latestDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(0);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("suixin", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复活码已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shuffleAsksThenMovesMinesAndIgnoreMinePassesOneMine() throws Exception {
        start(Difficulty.BEGINNER);
        tap(false);
        // Shuffling asks first, and only the positive button moves the mines.
        activity.findViewById(R.id.btn_shuffle_mines).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("炸弹已打乱", ShadowToast.getTextOfLatestToast());
        int mines = 0;
        // 81 and the / 9, % 9 indexing come from the BEGINNER 9 by 9 size; after the shuffle no
        // open cell holds a mine and the count stays at 10.
        for (int i = 0; i < 81; i++) {
            Cell cell = board.getCell(i / 9, i % 9);
            mines += cell.isMine() ? 1 : 0;
            assertFalse(cell.isMine() && cell.isRevealed());
        }
        assertEquals(10, mines);

        Button ignore = activity.findViewById(R.id.btn_ignore_mine);
        ignore.performClick();
        // The ignore-mine button stays disabled while its charge is armed.
        assertFalse(ignore.isEnabled());
        AlertDialog before = latestDialog();
        tap(true);
        // No new dialog appears, because the mine is passed and flagged instead of ending the
        // round; the button turns back on once the charge is spent.
        assertSame(before, latestDialog());
        assertFalse(board.isGameOver());
        assertTrue(ignore.isEnabled());
        tap(false);
        assertFalse(board.isGameOver());
    }

    @Test
    public void restartGivesAFreshRoundAndUpClosesTheScreen() throws Exception {
        // EXPERT is 30 rows by 16 columns, hence 480 children and the / 16, % 16 indexing.
        start(Difficulty.EXPERT);
        assertEquals(30 * 16, ((GridLayout) activity.findViewById(R.id.grid_board)).getChildCount());
        tap(false);
        idle(2000);
        activity.findViewById(R.id.btn_restart).performClick();
        idle(2000);
        // After restart the timer stays at 00:00 despite two more seconds of looper time, and
        // every cell is hidden again with an enabled button.
        assertEquals("00:00", text(R.id.tv_timer));
        for (int i = 0; i < 30 * 16; i++) {
            assertFalse(board.getCell(i / 16, i % 16).isRevealed());
            assertTrue(button(i / 16, i % 16).isEnabled());
        }

        // The up (home) action finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
