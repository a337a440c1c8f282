/*
 * Shows win and loss counts and win rates, first summed over all difficulties and then separately
 * for beginner, intermediate and expert. onCreate applies the saved theme, inflates the layout,
 * caches the sixteen TextViews and fills them through a StatisticsManager. onResume fills them
 * again, so results recorded elsewhere appear when the user returns. Every value is read fresh
 * from storage on each load, so the activity keeps no counts of its own. initializeViews must have
 * run before any load, or the view fields are still null.
 */
package com.beltanex.sl;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * 统计信息 Activity
 * 显示游戏统计数据
 */
public class StatisticsActivity extends Activity {

    private TextView tvTotalGames;
    private TextView tvTotalWins;
    private TextView tvTotalLosses;
    private TextView tvTotalWinRate;

    private TextView tvBeginnerGames;
    private TextView tvBeginnerWins;
    private TextView tvBeginnerLosses;
    private TextView tvBeginnerWinRate;

    private TextView tvIntermediateGames;
    private TextView tvIntermediateWins;
    private TextView tvIntermediateLosses;
    private TextView tvIntermediateWinRate;

    private TextView tvExpertGames;
    private TextView tvExpertWins;
    private TextView tvExpertLosses;
    private TextView tvExpertWinRate;

    private StatisticsManager statisticsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView because the views inflated by the layout take
        // their styles from the theme that is active at inflation time; setting it afterwards
        // would not restyle them.
        new ThemeManager(this).applyTheme(this);
        setContentView(R.layout.activity_statistics);

        // 设置 ActionBar
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the applied theme has no action bar, so the up button and
        // title are set only if one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.statistics_title);
        }

        // 初始化数据管理器
        statisticsManager = new StatisticsManager(this);

        // 初始化视图
        initializeViews();

        // 加载统计数据
        loadStatistics();
    }

    /**
     * 初始化视图引用
     */
    private void initializeViews() {
        // 总体统计
        tvTotalGames = findViewById(R.id.tv_total_games);
        tvTotalWins = findViewById(R.id.tv_total_wins);
        tvTotalLosses = findViewById(R.id.tv_total_losses);
        tvTotalWinRate = findViewById(R.id.tv_total_win_rate);

        // 初级统计
        tvBeginnerGames = findViewById(R.id.tv_beginner_games);
        tvBeginnerWins = findViewById(R.id.tv_beginner_wins);
        tvBeginnerLosses = findViewById(R.id.tv_beginner_losses);
        tvBeginnerWinRate = findViewById(R.id.tv_beginner_win_rate);

        // 中级统计
        tvIntermediateGames = findViewById(R.id.tv_intermediate_games);
        tvIntermediateWins = findViewById(R.id.tv_intermediate_wins);
        tvIntermediateLosses = findViewById(R.id.tv_intermediate_losses);
        tvIntermediateWinRate = findViewById(R.id.tv_intermediate_win_rate);

        // 高级统计
        tvExpertGames = findViewById(R.id.tv_expert_games);
        tvExpertWins = findViewById(R.id.tv_expert_wins);
        tvExpertLosses = findViewById(R.id.tv_expert_losses);
        tvExpertWinRate = findViewById(R.id.tv_expert_win_rate);
    }

    /**
     * 加载并显示所有统计数据
     */
    private void loadStatistics() {
        // 显示总体统计
        Statistics totalStats = statisticsManager.getTotalStatistics();
        // The overall row comes from getTotalStatistics, which adds up the stored per-difficulty
        // counts, so it agrees with the three rows below as long as nothing is written between the
        // reads.
        displayTotalStatistics(totalStats);

        // 显示各难度统计
        displayDifficultyStatistics(Difficulty.BEGINNER, tvBeginnerGames, tvBeginnerWins,
                tvBeginnerLosses, tvBeginnerWinRate);
        // Each difficulty row uses the same helper, which does its own storage read and fills the
        // four views passed in for that level.
        displayDifficultyStatistics(Difficulty.INTERMEDIATE, tvIntermediateGames, tvIntermediateWins,
                tvIntermediateLosses, tvIntermediateWinRate);
        displayDifficultyStatistics(Difficulty.EXPERT, tvExpertGames, tvExpertWins,
                tvExpertLosses, tvExpertWinRate);
    }

    /**
     * 显示总体统计数据
     *
     * @param stats 总体统计对象
     */
    private void displayTotalStatistics(Statistics stats) {
        tvTotalGames.setText(String.valueOf(stats.getTotalGames()));
        tvTotalWins.setText(String.valueOf(stats.getWins()));
        tvTotalLosses.setText(String.valueOf(stats.getLosses()));
        // The overall win rate is formatted through the statistics_win_rate_format string
        // resource, while the per-difficulty rates use a fixed pattern, so editing the resource
        // changes only this row.
        tvTotalWinRate.setText(getString(R.string.statistics_win_rate_format, stats.getWinRate()));
    }

    /**
     * 显示指定难度的统计数据
     *
     * @param difficulty 难度级别
     * @param gamesView 总场次视图
     * @param winsView 胜利场次视图
     * @param lossesView 失败场次视图
     * @param winRateView 胜率视图
     */
    private void displayDifficultyStatistics(Difficulty difficulty,
                                              TextView gamesView, TextView winsView,
                                              TextView lossesView, TextView winRateView) {
        Statistics stats = statisticsManager.getStatistics(difficulty);

        gamesView.setText(String.valueOf(stats.getTotalGames()));
        winsView.setText(String.valueOf(stats.getWins()));
        lossesView.setText(String.valueOf(stats.getLosses()));
        // "%.1f%%" prints one decimal and a literal percent sign: a rate of 66.666 becomes
        // "66.7%". String.format without a Locale uses the device default, so the decimal
        // separator may be a comma.
        winRateView.setText(String.format("%.1f%%", stats.getWinRate()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up button enabled in onCreate; finishing returns to whichever
        // activity is below this one instead of starting a new parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // On first start onCreate has already loaded once, so this call repeats that load; it
        // matters when the activity resumes after other screens have recorded wins or losses.
        super.onResume();
        // 每次返回时重新加载数据，以显示最新统计
        loadStatistics();
    }
}
