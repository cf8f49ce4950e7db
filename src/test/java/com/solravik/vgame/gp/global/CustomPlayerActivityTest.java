/*
 * Launches CustomPlayerActivity as Android would and checks what it forwards. The activity's calls
 * reach LilithSDK and UnityPlayer, which write each call to logcat, so the assertions read those
 * lines through logs and assertLogged. The static field holding the cached activity is reset
 * before every test, so each launch starts fresh. NotificationsTest reuses launch and
 * forgetCachedActivity.
 */
package com.solravik.vgame.gp.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galnotra.sdk.LilithSDK;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class CustomPlayerActivityTest {
    /**
     * The manifest's application class, which the launch test casts to CustomPlayerApplication.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The activity that getActivity() caches lives as long as the process, here the test JVM. */
    @Before
    public void forgetCachedActivity() throws Exception {
        Field cached = CustomPlayerActivity.class.getDeclaredField("_unityActivity");
        cached.setAccessible(true);
        // Without this reset, a test would still get the activity launched by an earlier test from
        // getActivity.
        cached.set(null, null);
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    static void assertLogged(String tag, String start) {
        // The failure message lists every line logged under the tag, which shows what arrived
        // instead.
        assertTrue(tag + " got no " + start + " in " + logs(tag),
                logs(tag).stream().anyMatch(msg -> msg.startsWith(start)));
    }

    /** Starts the launcher activity of the manifest, as Android does. */
    static ActivityController<CustomPlayerActivity> launch(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(CustomPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and makes the activity visible, so the
        // launch test sees the whole start-up.
        return Robolectric.buildActivity(CustomPlayerActivity.class, intent).setup();
    }

    @Test
    public void launchInitialisesSdkTellsUnityAndCountsStartedActivities() throws Exception {
        CustomPlayerApplication application = (CustomPlayerApplication) app;
        ActivityController<CustomPlayerActivity> controller = launch(app);
        CustomPlayerActivity activity = controller.get();

        assertLogged("LilithSDK", "init [" + application);
        assertLogged("LilithSDK", "setLocale");
        assertLogged("LilithSDK", "setOrientation [6]");
        assertLogged("LilithSDK", "reportOnCreate");
        assertLogged("LilithSDK", "addSDKObserver [" + activity.mLilithObserver);
        // A successful SDK config is answered with 1 to two Unity objects, Boot and
        // ServerDoorComponent.
        assertLogged("UnityPlayer", "UnitySendMessage Boot.OnInitSDKConfigResult(1)");
        assertLogged("UnityPlayer", "UnitySendMessage ServerDoorComponent.OnInitSDKConfigResult(1)");
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof UnityPlayer);
        // The UnityPlayer view is the first child of the content view and holds focus after
        // launch.
        assertTrue(content.hasFocus());
        assertTrue(activity.mObserver != null);
        assertEquals(1, application.getAppCount());

        controller.pause().stop();
        // The started-activity count goes 1 to 0 on stop, not on pause.
        assertEquals(0, application.getAppCount());
        application.onTerminate();
        assertLogged("LilithSDK", "unInit");
    }

    @Test
    public void failedConfigSendsZeroAndNoCreateReport() throws Exception {
        CustomPlayerActivity activity = launch(app).get();
        ShadowLog.clear();
        // An empty config makes LilithSDK.initSDKConfig call initFail, so both Unity objects get 0
        // and reportOnCreate is not sent again.
        activity.InitSDKConfig("");
        assertEquals(List.of("UnitySendMessage Boot.OnInitSDKConfigResult(0)",
                "UnitySendMessage ServerDoorComponent.OnInitSDKConfigResult(0)"), logs("UnityPlayer"));
        assertFalse(logs("LilithSDK").stream().anyMatch(msg -> msg.startsWith("reportOnCreate")));
    }

    @Test
    public void lifecycleReachesSdkAndUnity() throws Exception {
        ActivityController<CustomPlayerActivity> controller = launch(app);
        CustomPlayerActivity activity = controller.get();
        Intent next = new Intent(Intent.ACTION_VIEW);
        controller.newIntent(next);
        // onNewIntent replaces the activity's intent, so getIntent returns the new one.
        assertEquals(next, activity.getIntent());
        activity.onActivityResult(3, 4, null);
        activity.onRequestPermissionsResult(5, new String[] {"p"}, new int[] {0});
        assertLogged("LilithSDK", "reportOnNewIntent [" + activity + ", " + next);
        assertLogged("LilithSDK", "onActivityResult [" + activity + ", 3, 4");
        assertLogged("LilithSDK", "onRequestPermissionsResult [" + activity + ", 5, [p], [0]]");

        ShadowLog.clear();
        // restart() runs onRestart and onStart, as Android does
        controller.pause().stop().restart().resume().pause().stop().destroy();
        // onRestart sends nothing to the SDK, and destroy only removes the observer.
        assertEquals(List.of("reportPause", "reportStop", "reportStart", "reportResume", "reportPause", "reportStop",
                "removeSDKObserver"),
                logs("LilithSDK").stream().map(msg -> msg.split(" ")[0]).collect(Collectors.toList()));
        // Unity keeps running while paused; a return from stop resumes it on restart and on start.
        assertEquals(List.of("pause", "resume", "resume", "pause", "quit"), logs("UnityPlayer"));
    }

    @Test
    public void inputAndWindowEventsReachUnity() throws Exception {
        CustomPlayerActivity activity = launch(app).get();
        ShadowLog.clear();
        long now = SystemClock.uptimeMillis();
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
        // This constructor makes an ACTION_MULTIPLE event with a character string. It is the fifth
        // event injected into Unity, and dispatchKeyEvent reports it as handled.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(now, "text", 0, 0)));
        assertEquals(5, logs("UnityPlayer").stream().filter(msg -> msg.startsWith("injectEvent")).count());
        // Of the key events, only key up is reported to the SDK.
        assertLogged("LilithSDK", "reportKeyUpEvent [" + activity + ", " + KeyEvent.KEYCODE_A);

        activity.onWindowFocusChanged(true);
        assertLogged("UnityPlayer", "windowFocusChanged true");
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Only the three immersive bits are compared; other visibility flags may be set too.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        assertLogged("UnityPlayer", "configurationChanged");
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        // onLowMemory and TRIM_MEMORY_RUNNING_CRITICAL each reach Unity as lowMemory; RUNNING_LOW
        // does not, so the count is 2.
        assertEquals(2, logs("UnityPlayer").stream().filter("lowMemory"::equals).count());
    }

    @Test
    public void loginBindsTheUsersLoginType() throws Exception {
        CustomPlayerActivity activity = launch(app).get();
        assertEquals("", CustomPlayerActivity.GetUserInfo());
        activity.StartLogin();
        // Before any login no type is bound and the string is empty. LilithSDK.startLogin binds
        // its QUICK type, which GetUserInfo gives as "1;".
        assertEquals("1;", CustomPlayerActivity.GetUserInfo());
    }

    @Test
    public void deviceQueries() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4096, 1024, 1280 * 256);
        // ShadowStatFs uses 4096-byte blocks. 1280 * 256 = 327680 available blocks is 1280 MiB,
        // while the 1024 free blocks would give only 4 MiB, so the result comes from available
        // blocks in MiB.
        assertEquals(1280, CustomPlayerActivity.GetFreeDiskSpace());
        assertEquals(Environment.getExternalStorageDirectory() + "/Android/obb/", CustomPlayerActivity.GetOBBPath());
        ShadowBuild.setModel("Pixel 7");
        assertEquals("Pixel 7", CustomPlayerActivity.GetModel());
        // The limit -1 keeps an empty first part. The second part is Build.HARDWARE, which is
        // "robolectric" here.
        String[] cpu = CustomPlayerActivity.GetCPU(launch(app).get()).split("&", -1);
        assertEquals("robolectric", cpu[1]);
        assertTrue(cpu[0], cpu[0].isEmpty() || cpu[0].toLowerCase().contains("hardware"));
    }

    @Test
    public void emulatorChecks() {
        // The default Robolectric fingerprint and properties match no emulator rule.
        assertFalse(CustomPlayerActivity.isEmulatorSDK());
        assertFalse(CustomPlayerActivity.isEmulator(app));
        assertEquals("", CustomPlayerActivity.GetEmulatorInfo(app));

        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:user/release-keys");
        assertTrue(CustomPlayerActivity.isEmulatorSDK());
        ShadowSystemProperties.override("ro.kernel.qemu", "1");
        ShadowSystemProperties.override("ro.hardware", "ranchu");
        assertTrue(CustomPlayerActivity.isEmulator(app));
        // Findings are joined in the order of EMULATOR_PROPERTIES: ro.kernel.qemu first, then
        // ro.hardware, whose value "ranchu" matches its pattern.
        assertEquals("ro.kernel.qemu=1;ro.hardware=ranchu;", CustomPlayerActivity.GetEmulatorInfo(app));
    }

    @Test
    public void customerServiceAndReports() throws Exception {
        CustomPlayerActivity activity = launch(app).get();
        ShadowLog.clear();
        activity.SetUpCustomerService(true, "https://faq.invalid/");
        assertEquals(List.of("setCustomerServiceDebug [true]", "setUpCustomerService [https://faq.invalid/]"),
                logs("LilithSDK"));
        for (int code = 1; code <= 4; code++) {
            LilithSDK.getInstance().receiveCustomerServiceNotification(code);
        }
        // Of the codes 1 to 4, only two reach Unity, as 0 and 1.
        assertEquals(List.of("UnitySendMessage LimWrapper.OnCustomerServiceMsgChange(0)",
                "UnitySendMessage LimWrapper.OnCustomerServiceMsgChange(1)"), logs("UnityPlayer"));

        assertTrue(activity.ShowCustomerServicePage("42"));
        // The argument is sent as "test_env" in a JSON object that also carries "res_version" "1".
        assertLogged("LilithSDK", "showCustomerServicePage [{\"res_version\":\"1\",\"test_env\":\"42\"}]");
        activity.ReportToLilithImmediateByJson("level_up", "{\"level\":3}");
        assertLogged("LilithSDK", "reportJsonToLilithImmediate [level_up, {\"level\":3}]");
    }

    @Test
    public void exitAndRestartFinishAndKillTheProcess() throws Exception {
        CustomPlayerActivity activity = launch(app).get();
        long before = System.currentTimeMillis();
        activity.restartApplication(500);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // The alarm is RTC, due 500 ms after the call, bounded by the times before and after it.
        assertTrue(alarm.triggerAtTime >= before + 500 && alarm.triggerAtTime <= System.currentTimeMillis() + 500);
        assertEquals(CustomPlayerActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        forgetCachedActivity();
        // Clears the cache and the record of the kill, so the second launch and kill check start
        // fresh.
        ShadowProcess.clearKilledProcesses();
        CustomPlayerActivity second = launch(app).get();
        // checkExit turns System.exit into an exception the test can catch. The empty
        // checkPermission lets the manager be removed in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) {}

            @Override public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            CustomPlayerActivity.ExitGame();
            fail("the process is still there");
        } catch (SecurityException exit) {
            // Exit status 0. Because exit throws here, the finishing and kill checked below must
            // happen before System.exit in ExitGame.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removing the manager lets later tests and the JVM exit normally.
            System.setSecurityManager(null);
        }
        assertTrue(second.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
