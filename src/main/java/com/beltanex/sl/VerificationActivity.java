/*
 * Gates entry to MainActivity behind a privacy consent dialog and TapTap's compliance check.
 * onCreate shows the consent dialog until agreement is stored in SharedPreferences. After that,
 * startVerification initialises the SDK once per process, registers the result callback and shows
 * a notice whose button calls startAntiAddictionCheck, which passes a stored or device-derived
 * user ID to TapTapCompliance.startup after a delay. Results reach the callback, are moved to the
 * UI thread and dispatched by code in handleComplianceCallback to game entry, a blocking dialog or
 * an account switch. A switch builds a new user ID from a persisted counter and restarts the
 * check, and its success leads to a process restart instead of entering the game.
 */
package com.beltanex.sl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;

import java.util.Map;

/**
 * 欢迎/防沉迷认证页面
 * 
 * 功能：
 * 1. 首次启动时显示隐私政策弹窗
 * 2. 注册 TapTap 防沉迷回调监听
 * 3. 调用 startup() 触发认证
 * 4. 根据认证状态码处理不同场景
 * 5. 认证成功后跳转 MainActivity
 */
public class VerificationActivity extends Activity {

    private static final String TAG = "VerificationActivity";

    // TapTap 配置信息
    private static final String TAPTAP_CLIENT_ID = "YOUR_TAPTAP_CLIENT_ID";  // 游戏 Client ID
    /**
     * Both client constants, with 0 as the third argument, go into TapTapSdkOptions in
     * initTapTapSDK and are read nowhere else.
     */
    private static final String TAPTAP_CLIENT_TOKEN = "YOUR_TAPTAP_CLIENT_TOKEN";  // 游戏 Client Token

    // SharedPreferences 相关
    private static final String PREFS_NAME = "MinesweeperPrefs";
    /**
     * Written only by the consent dialog's agree button; a refusal writes nothing, so the dialog
     * appears again on the next launch.
     */
    private static final String KEY_PRIVACY_POLICY_AGREED = "privacy_policy_agreed";
    /**
     * Holds the user ID given to TapTapCompliance.startup: the raw ANDROID_ID on first use, or the
     * ID produced by the latest account switch.
     */
    private static final String KEY_CURRENT_USER_ID = "current_user_id";
    /**
     * Never reset here; each switch increments it and appends it to the new user ID, so successive
     * switch IDs differ.
     */
    private static final String KEY_ACCOUNT_SWITCH_COUNT = "account_switch_count";
    
    // UI 组件
    private TextView tvStatus;

    // 标记是否正在进行账号切换
    private boolean isAccountSwitching = false;
    
    // 静态标记：TapTap SDK 是否已初始化（防止重复初始化）
    private static boolean isTapTapInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ThemeManager(this).applyTheme(this);
        setContentView(R.layout.activity_verification);

        // tvStatus must be assigned before startAntiAddictionCheck or handleSwitchAccount run,
        // since both post their delayed runnables through it.
        tvStatus = findViewById(R.id.tv_verification_status);
        updateStatus("正在初始化...");

        // 首次启动检查隐私政策同意情况
        if (!isPrivacyPolicyAgreed()) {
            // Verification starts only from this dialog's agree button, so no SDK call happens
            // before consent is stored.
            showPrivacyPolicyDialog();
        } else {
            startVerification();
        }
    }

    /**
     * 更新状态显示
     */
    private void updateStatus(String status) {
        // The null check guards a layout without the status view; the log line is written either
        // way.
        if (tvStatus != null) {
            tvStatus.setText(status);
        }
        Log.i(TAG, "状态: " + status);
    }

    /**
     * 检查是否已同意隐私政策
     */
    private boolean isPrivacyPolicyAgreed() {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Defaults to false, so a fresh install or cleared app data shows the consent dialog.
        return sp.getBoolean(KEY_PRIVACY_POLICY_AGREED, false);
    }

    /**
     * 标记已同意隐私政策
     */
    private void markPrivacyPolicyAgreed() {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // apply() writes to disk asynchronously, but the in-memory preferences return true at
        // once.
        sp.edit().putBoolean(KEY_PRIVACY_POLICY_AGREED, true).apply();
    }

    /**
     * 显示隐私政策弹窗
     */
    private void showPrivacyPolicyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("隐私政策与用户协议");
        builder.setMessage(
            "欢迎使用保护伞扫雷！\n\n" +
            "在您开始游戏前，请仔细阅读我们的《隐私政策》。\n\n" +
            "我们会收集以下信息以提供服务：\n" +
            "• 设备标识符（Android ID）：用于防沉迷实名认证\n" +
            "• 以上信息由 TapTap 合规认证 SDK 收集\n\n" +
            "您可以在游戏内\"关于\"页面查看完整隐私政策。\n\n" +
            "如您同意，请点击\"同意\"继续；如您不同意，请点击\"拒绝\"退出游戏。"
        );
        // Not cancelable: back and outside taps do nothing, leaving agree or refuse as the only
        // ways out.
        builder.setCancelable(false);
        
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Consent is saved before verification starts, so a later failure in the SDK steps
                // does not bring the dialog back on relaunch.
                markPrivacyPolicyAgreed();
                dialog.dismiss();
                startVerification();
            }
        });
        
        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Refusing closes the activity without recording anything.
                finish();
            }
        });
        
        builder.show();
    }

    /**
     * 开始防沉迷认证流程
     */
    private void startVerification() {
        // The SDK is initialised and the callback registered before the notice is shown, so the
        // listener is in place before its button first calls startup.
        updateStatus("正在初始化 TapTap SDK...");

        // 1. 初始化 TapTap SDK（使用静态标记防止重复初始化）
        if (!isTapTapInitialized) {
            initTapTapSDK();
            // The flag is static, so it lasts for the process and skips init when the activity is
            // recreated; restartApp kills the process, which resets it.
            isTapTapInitialized = true;
        }

        // 2. 注册防沉迷回调监听
        registerTapTapComplianceCallback();

        // 3. 显示防沉迷说明弹窗
        showAntiAddictionNotice();
    }

    /**
     * 初始化 TapTap SDK
     */
    private void initTapTapSDK() {
        try {
            Log.i(TAG, "开始初始化 TapTap SDK...");
            
            TapTapSdkOptions options = new TapTapSdkOptions(
                TAPTAP_CLIENT_ID,
                TAPTAP_CLIENT_TOKEN,
                0
            );
            
            TapTapSdk.init(this, options);
            Log.i(TAG, "TapTap SDK 初始化成功");
        } catch (Exception e) {
            // Failures are logged and shown as a toast; startVerification still goes on to
            // register the callback and show the notice.
            Log.e(TAG, "TapTap SDK 初始化失败: " + e.getMessage(), e);
            Toast.makeText(this, "初始化失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 显示防沉迷说明弹窗
     */
    private void showAntiAddictionNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("⚠️ 重要：防沉迷系统须知");
        builder.setMessage(
            "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求：\n\n" +
            "1. 所有游戏用户均需使用有效身份信息进行实名注册\n\n" +
            "2. 未成年人每日20时至次日07时不得使用游戏服务\n\n" +
            "3. 法定节假日每日游戏时间不得超过3小时，其他时间每日不得超过1.5小时\n\n" +
            "请您合理安排游戏时间，享受健康生活！"
        );
        // One button and not cancelable, so the notice can only be left by continuing to the
        // check.
        builder.setCancelable(false);
        
        builder.setPositiveButton("同意并继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The only path from startVerification to startup; the exit and real-name dialogs
                // re-enter startAntiAddictionCheck directly, skipping SDK init, callback
                // registration and this notice.
                startAntiAddictionCheck();
            }
        });
        
        builder.show();
    }

    /**
     * 启动防沉迷认证
     */
    private void startAntiAddictionCheck() {
        updateStatus("正在进行防沉迷认证...");

        // 获取或生成用户唯一标识
        // 支持账号切换：从 SharedPreferences 读取用户 ID
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String savedUserId = sp.getString(KEY_CURRENT_USER_ID, null);
        
        final String finalUserId;
        // A null and an empty saved value both count as first use.
        if (savedUserId == null || savedUserId.isEmpty()) {
            // 首次启动，使用设备ID作为用户标识
            finalUserId = Settings.Secure.getString(
                getContentResolver(), Settings.Secure.ANDROID_ID
            );
            // Stored so later launches and the retry dialogs reuse this ID until an account switch
            // replaces it.
            sp.edit().putString(KEY_CURRENT_USER_ID, finalUserId).apply();
            Log.i(TAG, "首次启动，使用设备ID: " + finalUserId);
        } else {
            // 非首次启动，使用本地存储的用户ID（支持账号切换）
            finalUserId = savedUserId;
            Log.i(TAG, "使用已保存的用户ID: " + finalUserId);
        }

        // 延迟调用
        tvStatus.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // 启动防沉迷认证，触发实名认证弹窗
                    Log.i(TAG, "启动防沉迷认证，用户ID: " + finalUserId);
                    // Runs on the main thread about 1000 ms after the post, through tvStatus's
                    // handler; an exception from startup is logged and toasted, leaving the
                    // activity showing its status text.
                    TapTapCompliance.startup(VerificationActivity.this, finalUserId);
                } catch (Exception e) {
                    Log.e(TAG, "启动防沉迷认证失败: " + e.getMessage(), e);
                    Toast.makeText(
                        VerificationActivity.this,
                        "启动认证失败：" + e.getMessage(),
                        Toast.LENGTH_LONG
                    ).show();
                }
            }
        }, 1000); // 延迟 1 秒
    }

    /**
     * 注册 TapTap 防沉迷回调监听
     */
    private void registerTapTapComplianceCallback() {
        // Registered on each startVerification call; the callback keeps no state of its own and
        // hands every result to handleComplianceCallback.
        TapTapCompliance.registerComplianceCallback(
            new TapTapComplianceCallback() {
                @Override
                public void onComplianceResult(int code, Map<String, ?> extra) {
                    Log.d(TAG, "TapTap 合规认证回调: code=" + code);
                    // handleComplianceCallback updates views and shows dialogs, which must happen
                    // on the UI thread; runOnUiThread posts it there, or runs it at once when
                    // already on that thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleComplianceCallback(code, extra);
                        }
                    });
                }
            }
        );
    }

    /**
     * 处理 TapTap 防沉迷回调
     */
    private void handleComplianceCallback(int code, Map<String, ?> extra) {
        // Code 500 enters the game or asks for a restart, while 1030, 1050, 1100, 1000 and 9002
        // each show a non-cancelable dialog. Code 1200 only toasts, 1001 starts an account switch,
        // and any other code only changes the status text.
        switch (code) {
            case 500: // 【下发】认证成功
                Log.i(TAG, "防沉迷认证成功");
                updateStatus("认证成功！正在进入游戏...");
                
                // 如果是账号切换，需要重启应用使 SDK 生效
                if (isAccountSwitching) {
                    // Set by handleSwitchAccount and cleared here, so only the first success after
                    // a switch is routed to the restart dialog; it is an instance field and does
                    // not survive activity recreation.
                    isAccountSwitching = false;
                    showRestartAppDialog();
                } else {
                    // Normal success: MainActivity starts and this activity finishes.
                    enterMainActivity();
                }
                break;

            case 1030: // 【下发】游戏时段限制
                Log.w(TAG, "时段限制");
                updateStatus("时段限制");
                showPeriodRestrictDialog();
                break;

            case 1050: // 【下发】游戏时长达到上限
                Log.w(TAG, "时长限制");
                updateStatus("时长限制");
                showDurationLimitDialog();
                break;

            case 1100: // 【下发】年龄限制
                Log.w(TAG, "年龄限制");
                updateStatus("年龄限制");
                showAgeLimitDialog();
                break;

            case 1200: // 【下发】网络错误
                Log.e(TAG, "网络错误");
                updateStatus("网络错误");
                Toast.makeText(
                    VerificationActivity.this,
                    "网络连接失败，请检查网络设置",
                    Toast.LENGTH_LONG
                ).show();
                // No dialog or retry follows a network error; with back disabled, the user stays
                // on this screen with only the status text.
                break;

            case 9002: // 【下发】游戏关闭实名认证
                Log.i(TAG, "用户关闭实名认证");
                updateStatus("实名认证已关闭");
                showRealNameStopDialog();
                break;

            case 1000: // 【下发】游戏退出，未实名
                Log.i(TAG, "用户退出认证");
                updateStatus("认证已退出");
                showExitDialog();
                break;

            case 1001: // 【下发】玩家切换账号
                Log.i(TAG, "用户切换账号");
                updateStatus("正在切换账号...");
                // Also reached from the switch buttons in the period and duration dialogs, so a
                // restricted player can retry under a new ID.
                handleSwitchAccount();
                break;

            default:
                Log.w(TAG, "未知状态码: " + code);
                updateStatus("未知状态");
                break;
        }
    }

    /**
     * 进入主游戏界面
     */
    private void enterMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish() removes this activity from the back stack, so back from MainActivity does not
        // return here.
        finish();
    }

    /**
     * 处理账号切换
     * 流程：
     * 1. 先调用 TapTapCompliance.exit() 退出当前账号的防沉迷
     * 2. 保存新的用户信息到 SharedPreferences
     * 3. 重新调用 startup() 触发新账号的防沉迷弹窗
     * 4. 需要重启应用以确保 SDK 使用新的账号信息
     */
    private void handleSwitchAccount() {
        // Set first so the 500 result for the new ID is routed to showRestartAppDialog instead of
        // entering the game directly.
        isAccountSwitching = true;
        
        // 第一步：退出当前账号的防沉迷认证
        try {
            // An exit failure is only logged; the switch still proceeds to a new ID.
            TapTapCompliance.exit();
        } catch (Exception e) {
            Log.e(TAG, "退出防沉迷失败: " + e.getMessage(), e);
        }
        
        // 第二步：生成新的用户ID（基于账号切换次数）
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        int switchCount = sp.getInt(KEY_ACCOUNT_SWITCH_COUNT, 0) + 1;
        String deviceId = Settings.Secure.getString(
            getContentResolver(), Settings.Secure.ANDROID_ID
        );
        // The suffix always goes on the device ID, not on the previous user ID: with a stored
        // count of 2 and ANDROID_ID abc, switchCount becomes 3 and the ID is abc_account3; a first
        // switch gives abc_account1.
        String finalUserId = deviceId + "_account" + switchCount;
        
        // 保存新的用户信息
        sp.edit()
            .putInt(KEY_ACCOUNT_SWITCH_COUNT, switchCount)
            .putString(KEY_CURRENT_USER_ID, finalUserId)
            .apply();
        
        // Count and ID are saved together in one apply(), so the next startAntiAddictionCheck
        // reads this switched ID.
        Log.i(TAG, "切换到新账号: " + finalUserId);
        
        // 第三步：延迟后重新调用 startup 触发新账号的防沉迷
        tvStatus.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs about 800 ms later on the UI thread; unlike the first-start path, a
                    // failure here is only logged, with no toast.
                    TapTapCompliance.startup(VerificationActivity.this, finalUserId);
                } catch (Exception e) {
                    Log.e(TAG, "重新认证失败: " + e.getMessage(), e);
                }
            }
        }, 800);
    }

    /**
     * 显示退出弹窗
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(
            "认证已退出或认证信息无效。\n\n" +
            "您需要重新进行防沉迷认证才能继续使用游戏。"
        );
        builder.setCancelable(false);
        
        builder.setPositiveButton("重新认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Retry goes straight to startAntiAddictionCheck with the stored user ID, skipping
                // the notice.
                startAntiAddictionCheck();
            }
        });
        
        builder.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        
        builder.show();
    }

    /**
     * 显示时段限制弹窗
     */
    private void showPeriodRestrictDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("⏰ 时段限制");
        builder.setMessage(
            "根据国家防沉迷规定：\n\n" +
            "未成年人每日 20:00 至次日 08:00 不得使用游戏服务。\n\n" +
            "请在规定时间内进行游戏，合理安排作息时间。"
        );
        builder.setCancelable(false);
        
        // Here the positive button exits and the negative one switches account, which generates a
        // fresh ID and calls startup again.
        builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        
        builder.setNegativeButton("切换账号", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handleSwitchAccount();
            }
        });
        
        builder.show();
    }

    /**
     * 显示时长限制弹窗
     */
    private void showDurationLimitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("⏱️ 时长限制");
        builder.setMessage(
            "根据国家防沉迷规定：\n\n" +
            "您今日的游戏时长已达上限。\n\n" +
            "• 法定节假日：每日不超过 3 小时\n" +
            "• 其他时间：每日不超过 1.5 小时\n\n" +
            "请注意休息，保护视力健康。"
        );
        builder.setCancelable(false);
        
        builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        
        // Same choice as the period dialog: exit, or switch to a new device-derived ID.
        builder.setNegativeButton("切换账号", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handleSwitchAccount();
            }
        });
        
        builder.show();
    }

    /**
     * 显示年龄限制弹窗
     */
    private void showAgeLimitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("🔞 年龄限制");
        builder.setMessage(
            "抱歉，根据应用设置的年龄限制，\n" +
            "您当前无法进入游戏。\n\n" +
            "感谢您的理解与配合。"
        );
        builder.setCancelable(false);
        
        // Unlike the period and duration dialogs there is no switch option; the only way out is
        // finishing the activity.
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        
        builder.show();
    }

    /**
     * 显示实名停止弹窗
     */
    private void showRealNameStopDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("实名认证");
        builder.setMessage(
            "您已关闭实名认证窗口。\n\n" +
            "根据国家规定，所有游戏用户均需完成实名认证。\n\n" +
            "是否重新开始实名认证？"
        );
        builder.setCancelable(false);
        
        builder.setPositiveButton("重新认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Same retry path as showExitDialog, reusing the stored user ID.
                startAntiAddictionCheck();
            }
        });
        
        builder.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        
        builder.show();
    }

    /**
     * 显示重启应用弹窗
     * 账号切换成功后，需要重启应用使 SDK 生效
     */
    private void showRestartAppDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("✅ 认证成功");
        builder.setMessage(
            "账号切换成功！\n\n" +
            "为确保新账号信息生效，请重启应用后即可正常进入游戏。\n\n" +
            "点击\"立即重启\"将自动重启应用。"
        );
        builder.setCancelable(false);
        
        builder.setPositiveButton("立即重启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                restartApp();
            }
        });
        
        builder.setNegativeButton("稍后手动重启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Toast.makeText(VerificationActivity.this, 
                    "请手动重启应用以使用新账号", 
                    Toast.LENGTH_LONG).show();
                // Finishes without entering MainActivity; the next launch reads the switched ID
                // from preferences and runs the check again.
                finish();
            }
        });
        
        builder.show();
    }

    /**
     * 重启应用（用于账号切换后使 TapTap SDK 生效）
     */
    private void restartApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // getLaunchIntentForPackage can return null; then nothing is started, but the activity
        // still finishes and the process is still killed.
        if (intent != null) {
            // NEW_TASK lets the launch intent start a task, and CLEAR_TOP removes activities above
            // an existing instance of the launcher activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // finish() runs before killProcess; the kill also clears isTapTapInitialized, so the next
        // start initialises the SDK again.
        finish();
        
        // 结束当前进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * super is not called, so the back key never closes this screen; only dialog buttons or
     * entering the game leave it.
     */
    @Override
    public void onBackPressed() {
        // 禁止返回键，必须完成认证或退出应用
        Toast.makeText(this, "请完成防沉迷认证", Toast.LENGTH_SHORT).show();
    }
}
