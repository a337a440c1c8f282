/*
 * Checks the start menu under Robolectric. Each difficulty button starts GameActivity with a grid
 * of that size, and the statistics button starts StatisticsActivity. A theme choice restyles the
 * menu and the screens opened after it, and DifficultyManager reads back stored names, falling
 * back on unknown ones.
 */
package com.beltanex.sl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns the theme resource id that was set on the activity.
     */
    private static int themeOf(Activity activity) {
        return shadowOf(activity).callGetThemeResId();
    }

    @Test
    public void difficultyButtonsOpenAGameOfTheirSize() {
        // Each row holds a button id, the expected grid row count and the expected column count;
        // EXPERT gives 30 rows by 16 columns.
        int[][] cases = {
            {R.id.btn_beginner, 9, 9}, {R.id.btn_intermediate, 16, 16}, {R.id.btn_expert, 30, 16},
        };
        for (int[] c : cases) {
            // A fresh menu is built for each case, since each click only records the next started
            // activity.
            MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
            menu.findViewById(c[0]).performClick();
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
            // The recorded Intent is launched by hand, and the grid size follows the difficulty
            // the click saved.
            GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
            GridLayout grid = game.findViewById(R.id.grid_board);
            assertEquals(c[1], grid.getRowCount());
            assertEquals(c[2], grid.getColumnCount());
        }
    }

    @Test
    public void statisticsButtonOpensStatistics() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.btn_statistics).performClick();
        assertEquals(StatisticsActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenThemeRestylesTheMenuAndLaterScreens() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(R.style.AppTheme, themeOf(controller.get()));
        controller.get().findViewById(R.id.btn_theme).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The default theme is preselected at index 0, and DARK sits at index 1.
        assertEquals(0, list.getCheckedItemPosition());
        assertEquals(ThemeManager.Theme.DARK.getDisplayName(), list.getItemAtPosition(1));

        shadowOf(list).performItemClick(1);
        // Idling lets the item click, save and recreate finish, after which the same controller's
        // activity carries the dark theme.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ThemeManager.Theme.DARK, new ThemeManager(app).getTheme());
        assertEquals(R.style.AppTheme_Dark, themeOf(controller.get()));
        // The saved choice also applies to activities created afterwards.
        assertEquals(R.style.AppTheme_Dark,
                themeOf(Robolectric.buildActivity(StatisticsActivity.class).setup().get()));
        assertEquals(R.style.AppTheme_Dark,
                themeOf(Robolectric.buildActivity(GameActivity.class).setup().get()));
    }

    @Test
    public void storedDifficultyIsReadBackAndUnknownGivesBeginner() {
        DifficultyManager manager = new DifficultyManager(app);
        assertEquals(Difficulty.BEGINNER, manager.getDifficulty());
        manager.saveDifficulty(Difficulty.EXPERT);
        assertEquals(Difficulty.EXPERT, new DifficultyManager(app).getDifficulty());
        // A stored name that matches no constant reads back as BEGINNER.
        app.getSharedPreferences("MinesweeperPrefs", Context.MODE_PRIVATE)
                .edit().putString("difficulty", "HARDEST").apply();
        assertEquals(Difficulty.BEGINNER, manager.getDifficulty());
    }
}
