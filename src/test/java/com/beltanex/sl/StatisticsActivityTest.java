/*
 * Tests the win-rate arithmetic and the statistics screen, which shows games, wins, losses and win
 * rate for each difficulty and for a total row, and reloads them when resumed.
 */
package com.beltanex.sl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {

    private final StatisticsManager manager = new StatisticsManager(RuntimeEnvironment.getApplication());

    @Test
    public void winRateIsPercentOfGamesAndZeroWithoutGames() {
        Statistics stats = new Statistics(0, 0, 0);
        assertEquals(0, stats.getWinRate(), 0);
        stats.addWin();
        stats.addLoss();
        stats.addLoss();
        assertEquals(3, stats.getTotalGames());
        // One win in three games is 33.33..., and the delta absorbs floating-point rounding.
        assertEquals(100.0 / 3, stats.getWinRate(), 1e-9);
    }

    @Test
    public void showsEachDifficultyAndTotalsAndReloadsOnResume() {
        manager.recordWin(Difficulty.BEGINNER);
        manager.recordLoss(Difficulty.BEGINNER);
        manager.recordLoss(Difficulty.EXPERT);
        ActivityController<StatisticsActivity> controller =
                Robolectric.buildActivity(StatisticsActivity.class).setup();
        StatisticsActivity activity = controller.get();
        // Each row gives a view-id stem followed by the expected games, wins, losses and rate; the
        // total sums all difficulties, and rates show one decimal, so 1 of 3 reads 33.3%.
        String[][] expected = {
            {"total", "3", "1", "2", "33.3%"},
            {"beginner", "2", "1", "1", "50.0%"},
            {"intermediate", "0", "0", "0", "0.0%"},
            {"expert", "1", "0", "1", "0.0%"},
        };
        String[] columns = {"games", "wins", "losses", "win_rate"};
        for (String[] row : expected) {
            for (int i = 0; i < columns.length; i++) {
                // Ids are looked up by name, for example tv_beginner_games.
                int id = activity.getResources().getIdentifier(
                        "tv_" + row[0] + "_" + columns[i], "id", activity.getPackageName());
                assertEquals(row[0] + " " + columns[i], row[i + 1],
                        ((TextView) activity.findViewById(id)).getText().toString());
            }
        }

        // A win recorded while the screen is stopped shows up after resume: intermediate becomes 1
        // of 1 at 100.0%, and total games becomes 4.
        controller.pause().stop();
        manager.recordWin(Difficulty.INTERMEDIATE);
        controller.restart().resume();
        assertEquals("100.0%", ((TextView) activity.findViewById(R.id.tv_intermediate_win_rate)).getText().toString());
        assertEquals("4", ((TextView) activity.findViewById(R.id.tv_total_games)).getText().toString());

        // The home action finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
