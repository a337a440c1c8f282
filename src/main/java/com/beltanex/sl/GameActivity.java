/*
 * Runs one minesweeper round on screen. It reads the chosen difficulty to size a grid of buttons,
 * passes taps and long presses to GameBoard, and then redraws every cell from the board's state.
 * updateUI is the single step after each change that also checks for game over. It then stops the
 * timer and either offers one revive through a code dialog or records the result in
 * StatisticsManager and the best time in shared preferences. The timer is a Handler loop that
 * reposts itself every 100 ms while isTimerRunning is true. It starts on the first cell tap and
 * pauses and resumes with the activity lifecycle.
 */
package com.beltanex.sl;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 游戏主界面Activity
 * - 显示动态网格
 * - 处理用户交互（点击、长按）
 * - 更新UI（单元格状态、剩余雷数）
 * - 游戏计时器
 */
public class GameActivity extends Activity {

    private GridLayout gridBoard;
    private TextView tvMineCount;
    private TextView tvTimer;
    private TextView tvBestTime;
    private Button btnRestart;
    private Button btnGetRevive;
    private Button btnShuffleMines;
    private Button btnIgnoreMine;

    private GameBoard gameBoard;
    /**
     * Indexed [row][col] with the same coordinates as gameBoard.getCell. It is built only in
     * createCellButtons, so its size stays fixed at the rows and cols read in onCreate.
     */
    private Button[][] cellButtons;
    private DifficultyManager difficultyManager;
    private StatisticsManager statisticsManager;
    /**
     * Read once in onCreate. Its name() forms the best-time preference key and it also picks the
     * cell font size.
     */
    private Difficulty currentDifficulty;

    // 动态获取的rows/cols/mineCount
    private int rows;
    private int cols;
    private int mineCount;

    // 计时器相关
    private Handler timerHandler;
    private Runnable timerRunnable;
    /**
     * Wall-clock origin shifted back by elapsedTime, so that now minus startTime gives total play
     * time including time before a pause.
     */
    private long startTime;
    private long elapsedTime;
    private boolean isTimerRunning;
    /** Set by saveBestTime: whether the last win was stored as the new best time. */
    private boolean isNewRecord;
    /**
     * Stays true until the first cell tap. This keeps the timer stopped before play and stops
     * onResume from starting it early.
     */
    private boolean isFirstMove;

    // 有效复活密码表
    private static final String[] VALID_REVIVE_CODES = {
        "REVIVE2024",
        "UMBRELLA",
        "MINESWEEPER",
        "SUIXIN"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ThemeManager(this).applyTheme(this);
        setContentView(R.layout.activity_game);

        // 显示返回按钮
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // 初始化难度管理器
        difficultyManager = new DifficultyManager(this);
        statisticsManager = new StatisticsManager(this);
        currentDifficulty = difficultyManager.getDifficulty();
        rows = currentDifficulty.getRows();
        cols = currentDifficulty.getCols();
        mineCount = currentDifficulty.getMineCount();

        // 绑定 XML 视图
        gridBoard = findViewById(R.id.grid_board);
        tvMineCount = findViewById(R.id.tv_mine_count);
        tvTimer = findViewById(R.id.tv_timer);
        tvBestTime = findViewById(R.id.tv_best_time);
        btnRestart = findViewById(R.id.btn_restart);
        btnGetRevive = findViewById(R.id.btn_get_revive);
        btnShuffleMines = findViewById(R.id.btn_shuffle_mines);
        btnIgnoreMine = findViewById(R.id.btn_ignore_mine);

        // 设置GridLayout的行列数
        gridBoard.setRowCount(rows);
        gridBoard.setColumnCount(cols);

        // 初始化游戏逻辑
        gameBoard = new GameBoard(rows, cols, mineCount);
        // The board must exist before the final updateUI call below reads every cell from it.
        gameBoard.initialize();

        // 初始化计时器
        initializeTimer();

        // 创建单元格按钮网格
        createCellButtons();

        // 设置重新开始按钮
        btnRestart.setOnClickListener(v -> onRestartClick());

        // 设置获取复活码按钮
        btnGetRevive.setOnClickListener(v -> onGetReviveClick());

        // 设置打乱炸弹按钮
        btnShuffleMines.setOnClickListener(v -> onShuffleMinesClick());

        // 设置无视炸弹按钮
        btnIgnoreMine.setOnClickListener(v -> onIgnoreMineClick());

        // 更新UI显示
        updateUI();

        // 更新最佳时间显示
        updateBestTimeDisplay();
    }

    /**
     * 初始化计时器
     */
    private void initializeTimer() {
        isFirstMove = true;
        isTimerRunning = false;
        elapsedTime = 0;
        timerHandler = new Handler();

        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // The flag check stops the loop: once stopTimer clears it, a tick that still runs
                // does not post itself again.
                if (isTimerRunning) {
                    // Recomputed from the clock instead of adding 100 per tick, so late ticks
                    // cause no drift.
                    elapsedTime = System.currentTimeMillis() - startTime;
                    updateTimerDisplay();
                    timerHandler.postDelayed(this, 100);  // 每100毫秒更新
                }
            }
        };

        updateTimerDisplay();
    }

    /**
     * 开始计时（从已用时间继续）
     */
    private void startTimer() {
        // The guard stops a second runnable from being posted, which would double the tick rate.
        if (!isTimerRunning) {
            // Example: after a pause with elapsedTime 5000 and current time T, startTime becomes
            // T-5000, so the next tick shows 00:05.
            startTime = System.currentTimeMillis() - elapsedTime;
            isTimerRunning = true;
            timerHandler.post(timerRunnable);
        }
    }

    /**
     * 停止计时
     */
    private void stopTimer() {
        isTimerRunning = false;
        // Drops the already queued tick so no further update happens after stopping.
        timerHandler.removeCallbacks(timerRunnable);
    }

    /**
     * 重置计时器
     */
    private void resetTimer() {
        stopTimer();
        // Resetting isFirstMove means the next cell tap starts a fresh timer from zero.
        isFirstMove = true;
        elapsedTime = 0;
        updateTimerDisplay();
    }

    /**
     * 更新计时器显示
     */
    private void updateTimerDisplay() {
        // Example: 125400 ms gives 125 s, so 2 minutes and 5 seconds, shown as "02:05". Minutes
        // are not capped at 59.
        int seconds = (int) (elapsedTime / 1000);
        int minutes = seconds / 60;
        seconds = seconds % 60;
        String timeStr = String.format("%02d:%02d", minutes, seconds);
        tvTimer.setText(timeStr);
    }

    /**
     * 更新最佳时间显示
     */
    private void updateBestTimeDisplay() {
        int bestTime = getBestTime();
        // Stored in whole seconds. 0 is the getInt default, so it means no record.
        if (bestTime > 0) {
            int minutes = bestTime / 60;
            int seconds = bestTime % 60;
            String timeStr = String.format(getString(R.string.timer_format), minutes, seconds);
            tvBestTime.setText(getString(R.string.best_time, timeStr));
        } else {
            tvBestTime.setText(getString(R.string.no_best_time));
        }
    }

    /**
     * 获取当前难度的最佳时间
     */
    private int getBestTime() {
        String key = "best_time_" + currentDifficulty.name();
        // getBestTime and saveBestTime must use the same file name and key, with one entry per
        // difficulty.
        return getSharedPreferences("MinesweeperPrefs", MODE_PRIVATE).getInt(key, 0);
    }

    /**
     * 保存最佳时间
     */
    private void saveBestTime(int timeInSeconds) {
        int currentBest = getBestTime();
        // A new time is stored when no record exists or when it beats the old one. Equal times are
        // not written again.
        isNewRecord = currentBest == 0 || timeInSeconds < currentBest;
        if (isNewRecord) {
            String key = "best_time_" + currentDifficulty.name();
            getSharedPreferences("MinesweeperPrefs", MODE_PRIVATE)
                .edit()
                .putInt(key, timeInSeconds)
                .apply();
            updateBestTimeDisplay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // elapsedTime is kept because stopTimer does not clear it, so onResume continues from it.
        if (isTimerRunning) {
            stopTimer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only if play has started and the board is not over. While the revive dialog is
        // up the board reports game over, so the timer stays stopped.
        if (!isFirstMove && !gameBoard.isGameOver()) {
            startTimer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up button just closes this screen. No game state is saved.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 创建单元格按钮网格
     * 使用 GridLayout 动态生成按钮
     */
    private void createCellButtons() {
        // Builds square cells sized to fit the screen, then bounds each side between 20dp and
        // 60dp.
        cellButtons = new Button[rows][cols];

        // 清除现有视图
        gridBoard.removeAllViews();

        // 计算单元格大小（dp 转 px）
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        // 可用空间 = 屏幕宽度 - 左右预留(116dp) - 按钮间距(cols*2dp)
        int availableWidth = screenWidth - (int)(116 * getResources().getDisplayMetrics().density)
                - (int)(cols * 2 * getResources().getDisplayMetrics().density);
        // 可用高度 = 屏幕高度 - 预留区域(400dp) - 按钮间距(rows*2dp)
        int availableHeight = screenHeight - (int)(400 * getResources().getDisplayMetrics().density)
                - (int)(rows * 2 * getResources().getDisplayMetrics().density);

        // 单元格大小 = 可用空间 / 行列数，但限制在合理范围内
        int cellWidth = availableWidth / cols;
        int cellHeight = availableHeight / rows;
        int cellSize = Math.min(cellWidth, cellHeight);
        cellSize = Math.min(cellSize, (int)(60 * getResources().getDisplayMetrics().density));  // 最大 60dp
        // The lower bound is applied last. So when the available space is small or negative, every
        // cell is still at least 20dp wide.
        cellSize = Math.max(cellSize, (int)(20 * getResources().getDisplayMetrics().density));  // 最小 20dp

        // 根据难度设置字体大小
        float textSize;
        if (currentDifficulty == Difficulty.EXPERT) {
            textSize = 8f;  // 专家难度字体更小
        } else if (currentDifficulty == Difficulty.INTERMEDIATE) {
            textSize = 10f;
        } else {
            textSize = 12f;
        }

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                Button cellButton = new Button(this);

                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = cellSize;
                params.height = cellSize;
                params.rowSpec = GridLayout.spec(r);
                params.columnSpec = GridLayout.spec(c);
                // These margins are raw pixels, not dp.
                params.setMargins(1, 1, 1, 1);

                cellButton.setLayoutParams(params);
                cellButton.setTextSize(textSize);
                cellButton.setPadding(0, 0, 0, 0);  // 去掉内边距
                cellButton.setAllCaps(false);

                cellButtons[r][c] = cellButton;

                // 设置点击监听（使用单独的int变量）
                final int row = r;
                final int col = c;

                cellButton.setOnClickListener(v -> onCellClick(row, col));

                cellButton.setOnLongClickListener(v -> {
                    onCellLongClick(row, col);
                    // Returning true consumes the long press, so the plain click that would reveal
                    // the cell does not also fire.
                    return true;  // 消费事件
                });

                gridBoard.addView(cellButton);
            }
        }
    }

    /**
     * 处理单元格点击
     */
    private void onCellClick(int row, int col) {
        // 第一次点击时开始计时
        if (isFirstMove) {
            // The timer starts just before the first reveal, so even a first tap that ends the
            // game has a running timer for updateUI to stop.
            isFirstMove = false;
            startTimer();
        }

        // Every reveal ends in updateUI, which handles the win, loss and revive checks.
        gameBoard.revealCell(row, col);
        updateUI();
    }

    /**
     * 处理单元格长按（标记/取消标记）
     */
    private void onCellLongClick(int row, int col) {
        // A long press does not start the timer. Only a tap does.
        gameBoard.toggleFlag(row, col);
        updateUI();
    }

    /**
     * 重新开始游戏
     */
    private void onRestartClick() {
        // The timer is reset first, so updateUI does not see a running clock. enableAllCells
        // undoes disableAllCells from the last game, and updateUI then disables revealed cells
        // again.
        resetTimer();
        gameBoard.initialize();
        enableAllCells();
        updateUI();
    }

    /**
     * 启用所有单元格按钮
     */
    private void enableAllCells() {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                cellButtons[r][c].setEnabled(true);
            }
        }
    }

    /**
     * 更新所有UI元素
     */
    private void updateUI() {
        // 更新所有单元格
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                updateCellButton(r, c);
            }
        }

        // 更新雷数信息
        updateMineCount();

        // 如果无视炸弹模式未激活，恢复按钮为可点击
        if (!gameBoard.isIgnoreMineActive()) {
            btnIgnoreMine.setEnabled(true);
            btnIgnoreMine.setAlpha(1.0f);
        }

        // 检查游戏状态
        if (gameBoard.isGameOver()) {
            stopTimer();

            // 如果游戏失败且复活机会未用，显示复活对话框
            if (!gameBoard.isGameWon() && !gameBoard.isReviveUsed()) {
                showReviveDialog();
            } else {
                if (gameBoard.isGameWon()) {
                    // 游戏胜利，保存最佳时间和统计
                    int timeInSeconds = (int) (elapsedTime / 1000);
                    saveBestTime(timeInSeconds);
                    statisticsManager.recordWin(currentDifficulty);
                } else {
                    // 游戏失败
                    statisticsManager.recordLoss(currentDifficulty);
                }

                // Stops further taps. Restart re-enables the cells through enableAllCells.
                disableAllCells();
                showGameOverDialog(gameBoard.isGameWon());
            }
        }
    }

    /**
     * 更新单个单元格按钮的显示
     */
    private void updateCellButton(int row, int col) {
        Button button = cellButtons[row][col];
        Cell cell = gameBoard.getCell(row, col);

        // Revealed cells are disabled so later taps are ignored. Flagged and hidden cells stay
        // enabled so a long press can still toggle the flag.
        if (cell.isRevealed()) {
            if (cell.isMine()) {
                // 踩中炸弹
                button.setText("💣");
                button.setBackgroundResource(R.drawable.cell_mine);
                button.setTextColor(Color.BLACK);
            } else {
                // 显示周围雷数
                int adjacentMines = cell.getAdjacentMines();
                if (adjacentMines > 0) {
                    button.setText(String.valueOf(adjacentMines));
                    button.setTextColor(getNumberColor(adjacentMines));
                } else {
                    button.setText("");
                }
                button.setBackgroundResource(R.drawable.cell_revealed);
            }
            button.setEnabled(false);
        } else if (cell.isFlagged()) {
            // 标记旗帜
            button.setText("🚩");
            button.setBackgroundResource(R.drawable.cell_flagged);
            button.setTextColor(Color.BLACK);
            button.setEnabled(true);
        } else {
            // 未翻开
            button.setText("");
            button.setBackgroundResource(R.drawable.cell_unrevealed);
            button.setEnabled(true);
        }
    }

    /**
     * 根据数字返回对应颜色（扫雷经典配色）
     */
    private int getNumberColor(int number) {
        // Covers adjacent counts 1 to 8. Any other value falls back to black.
        switch (number) {
            case 1: return Color.rgb(0, 0, 255);      // 蓝色
            case 2: return Color.rgb(0, 128, 0);      // 绿色
            case 3: return Color.rgb(255, 0, 0);      // 红色
            case 4: return Color.rgb(0, 0, 128);      // 深蓝色
            case 5: return Color.rgb(128, 0, 0);      // 深红色
            case 6: return Color.rgb(0, 128, 128);    // 青色
            case 7: return Color.rgb(0, 0, 0);        // 黑色
            case 8: return Color.rgb(128, 128, 128);  // 灰色
            default: return Color.BLACK;
        }
    }

    /**
     * 更新剩余雷数显示
     */
    private void updateMineCount() {
        // Computed by the board. This only formats it into the label.
        int remaining = gameBoard.getRemainingMines();
        tvMineCount.setText(getString(R.string.mines_remaining, remaining));
    }

    /**
     * 禁用所有单元格按钮（游戏结束后）
     */
    private void disableAllCells() {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                cellButtons[r][c].setEnabled(false);
            }
        }
    }

    /**
     * 显示游戏结束对话框
     */
    private void showGameOverDialog(boolean won) {
        String title;
        String message;

        // 计算游戏用时
        int seconds = (int) (elapsedTime / 1000);
        int minutes = seconds / 60;
        seconds = seconds % 60;
        String timeStr = String.format(getString(R.string.timer_format), minutes, seconds);

        if (won) {
            title = getString(R.string.game_won);
            message = getString(R.string.game_won_message) + "\n\n" +
                      getString(R.string.time_used, timeStr);

            // 检查是否是新纪录
            // saveBestTime has already run in updateUI and noted whether this win was stored.
            if (isNewRecord) {
                message += "\n🎉 " + getString(R.string.new_record);
            }
        } else {
            title = getString(R.string.game_lost);
            message = getString(R.string.game_lost_message) + "\n\n" +
                      getString(R.string.time_used, timeStr);
        }

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * 显示复活对话框
     */
    private void showReviveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.revive_title));
        builder.setMessage(getString(R.string.revive_message));

        // 创建输入框
        final EditText input = new EditText(this);
        input.setHint(getString(R.string.revive_hint));
        input.setSingleLine(true);
        builder.setView(input);

        // 设置按钮
        builder.setPositiveButton(getString(R.string.revive_button), null);  // 先设为null，后面单独设置监听器
        builder.setNegativeButton(getString(R.string.revive_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 放弃复活，结束游戏
                statisticsManager.recordLoss(currentDifficulty);
                disableAllCells();
                showGameOverDialog(false);
            }
        });
        builder.setCancelable(false);

        // 创建对话框并显示
        final AlertDialog dialog = builder.create();
        dialog.show();

        // 设置复活按钮的点击监听器（在dialog显示后设置，避免自动关闭）
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed before the check.
                String code = input.getText().toString().trim();

                if (isValidReviveCode(code)) {
                    // 使用复活机会
                    if (gameBoard.revive()) {
                        dialog.dismiss();
                        Toast.makeText(GameActivity.this, getString(R.string.revive_success), Toast.LENGTH_SHORT).show();

                        // 重新启用所有单元格并更新UI
                        enableAllCells();
                        updateUI();

                        // 继续游戏计时
                        startTimer();
                    }
                } else {
                    // 无效的复活码，显示提示并清空输入框，不关闭对话框
                    Toast.makeText(GameActivity.this, getString(R.string.revive_invalid), Toast.LENGTH_SHORT).show();
                    input.setText("");
                }
            }
        });
    }

    /**
     * 验证复活密码是否有效
     */
    private boolean isValidReviveCode(String code) {
        // Rejects empty input at once. The dialog passes a trimmed string, so blank input counts
        // as empty.
        if (code == null || code.isEmpty()) {
            return false;
        }

        for (String validCode : VALID_REVIVE_CODES) {
            // Case is ignored, so any mix of upper and lower case letters matches.
            if (validCode.equalsIgnoreCase(code)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 处理获取复活码按钮点击
     */
    private void onGetReviveClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.revive_code_title));
        // The literal shown and copied matches a VALID_REVIVE_CODES entry only when case is
        // ignored, which isValidReviveCode allows.
        builder.setMessage(String.format(getString(R.string.revive_code_message), "suixin"));
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.setNeutralButton("复制", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("Revive Code", "suixin");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(GameActivity.this, getString(R.string.revive_code_copied), Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();
    }

    /**
     * 处理打乱炸弹按钮点击
     */
    private void onShuffleMinesClick() {
        // Shuffling after the game ends is refused before the confirm dialog appears.
        if (gameBoard.isGameOver()) {
            Toast.makeText(this, "游戏已结束，请重新开始", Toast.LENGTH_SHORT).show();
            return;
        }

        // 二次确认对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("⚠️ 确认");
        builder.setMessage(getString(R.string.shuffle_warning));
        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The view is refreshed only when the board reports the shuffle worked.
                if (gameBoard.shuffleMines()) {
                    Toast.makeText(GameActivity.this, getString(R.string.shuffle_success), Toast.LENGTH_SHORT).show();
                    updateUI();
                } else {
                    Toast.makeText(GameActivity.this, "无法打乱炸弹", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * 处理无视炸弹按钮点击
     */
    private void onIgnoreMineClick() {
        if (gameBoard.isGameOver()) {
            Toast.makeText(this, "游戏已结束，请重新开始", Toast.LENGTH_SHORT).show();
            return;
        }

        // A second press while the mode is armed does not activate it again.
        if (gameBoard.isIgnoreMineActive()) {
            Toast.makeText(this, "无视炸弹已激活，请点击任意格子", Toast.LENGTH_SHORT).show();
            return;
        }

        // 激活无视炸弹模式
        gameBoard.activateIgnoreMine();
        Toast.makeText(this, getString(R.string.ignore_mine_activated), Toast.LENGTH_LONG).show();

        // 禁用按钮
        btnIgnoreMine.setEnabled(false);
        btnIgnoreMine.setAlpha(0.5f);
    }
}
