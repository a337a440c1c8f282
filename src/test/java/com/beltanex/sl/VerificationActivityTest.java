package com.beltanex.sl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VerificationActivityTest {

    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("MinesweeperPrefs", Context.MODE_PRIVATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device42");
    }

    /** Starts the app from the manifest's launcher entry, as Android does. */
    private Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_verification_status)).getText().toString();
    }

    /** The callback that the activity registered with the SDK, to deliver other codes than 500. */
    private static void deliver(int code) throws Exception {
        Field field = TapTapCompliance.class.getDeclaredField("callback");
        field.setAccessible(true);
        ((TapTapComplianceCallback) field.get(null)).onComplianceResult(code, Collections.emptyMap());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Also the README's start: prints what the first screen shows. */
    @Test
    public void firstLaunchAsksConsentAndRefusingStoresNothing() throws Exception {
        Activity activity = launch();
        AlertDialog dialog = latestDialog();
        System.out.println("status: " + status(activity));
        System.out.println("dialog: " + title(dialog)
                + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]"
                + " [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        assertEquals("隐私政策与用户协议", title(dialog));

        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(prefs.contains("privacy_policy_agreed"));
        launch();
        assertEquals("隐私政策与用户协议", title(latestDialog()));
    }

    @Test
    public void agreeingThenNoticeStartsCheckAndOpensMenu() throws Exception {
        Activity activity = launch();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("privacy_policy_agreed", false));
        AlertDialog notice = latestDialog();
        assertEquals("⚠️ 重要：防沉迷系统须知", title(notice));

        click(notice, AlertDialog.BUTTON_POSITIVE);
        assertEquals("device42", prefs.getString("current_user_id", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second launch skips consent and reuses the saved id.
        prefs.edit().putString("current_user_id", "saved").apply();
        activity = launch();
        assertEquals("⚠️ 重要：防沉迷系统须知", title(latestDialog()));
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("saved", prefs.getString("current_user_id", null));
    }

    @Test
    public void everyResultCodeReachesItsDialogToastOrStatus() throws Exception {
        prefs.edit().putBoolean("privacy_policy_agreed", true).apply();
        Activity activity = launch();
        Object[][] cases = {
            {1030, "时段限制", "⏰ 时段限制"},
            {1050, "时长限制", "⏱️ 时长限制"},
            {1100, "年龄限制", "🔞 年龄限制"},
            {9002, "实名认证已关闭", "实名认证"},
            {1000, "认证已退出", "提示"},
        };
        for (Object[] c : cases) {
            deliver((Integer) c[0]);
            assertEquals(c[1], status(activity));
            assertEquals(c[2], title(latestDialog()));
        }
        deliver(1200);
        assertEquals("网络错误", status(activity));
        assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());

        AlertDialog before = latestDialog();
        deliver(42);
        assertEquals("未知状态", status(activity));
        assertTrue(before == latestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void switchingAccountStoresNewIdAndAsksForRestart() throws Exception {
        prefs.edit().putBoolean("privacy_policy_agreed", true).apply();
        Activity activity = launch();
        deliver(1050);
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("device42_account1", prefs.getString("current_user_id", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals("✅ 认证成功", title(latestDialog()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        deliver(1001);
        assertEquals("device42_account2", prefs.getString("current_user_id", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("请手动重启应用以使用新账号", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnlyShowsToast() throws Exception {
        Activity activity = launch();
        activity.onBackPressed();
        assertEquals("请完成防沉迷认证", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
