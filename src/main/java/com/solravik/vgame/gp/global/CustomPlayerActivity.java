/*
 * Hosts the Unity player as the full-screen content of this activity and connects it to an account
 * and payment SDK, scheduled notifications and device queries. onCreate builds the player, starts
 * SDK configuration and registers mLilithObserver. The configuration callback reports creation to
 * the SDK and sends "1" or "0" to the Unity objects Boot and ServerDoorComponent. Each later
 * lifecycle, input and memory callback is forwarded to the player, the SDK or both. Notification
 * methods queue WorkManager jobs for MyWorker or set AlarmManager broadcasts to MyReceiver, and
 * the static helpers reach the activity through getActivity, which caches
 * UnityPlayer.currentActivity in _unityActivity.
 */
package com.solravik.vgame.gp.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.special.uiless.LilithUILess;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Calendar;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomPlayerActivity extends AppCompatActivity {
  private static final String TAG = "CustomPlayerActivity";
  protected UnityPlayer mUnityPlayer;
    /**
     * Created and initialised with this activity in onCreate; sendNotification delegates to it, so
     * it must not be called before onCreate has run.
     */
    protected MyFirebaseMessagingService mObserver = null;

  private String PeriodicTag = "Periodic";

  /**
   * Static cache filled lazily by getActivity; once non-null it is never refreshed in this class.
   */
  private static Activity _unityActivity;

  // Setup activity layout
  @Override protected void onCreate (Bundle savedInstanceState)
  {
    Log.d(TAG, "onCreate");
    // Must run before super.onCreate and setContentView, because Android rejects window feature
    // requests once content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);

    // Requests an opaque 32-bit surface for the player's rendering.
    getWindow().setFormat(PixelFormat.RGBX_8888);

    mUnityPlayer = new UnityPlayer(this);
    setContentView(mUnityPlayer);
    mUnityPlayer.requestFocus();

    // The result arrives through the callback set up in InitSDKConfig, and only a successful init
    // leads to reportOnCreate.
    InitSDKConfig("YOUR_SDK_CONFIG_KEY");
    // The observer is an instance field, so onDestroy can remove the very object added here.
    LilithSDK.getInstance(SDK_CLASS).addSDKObserver(mLilithObserver);

    mObserver = new MyFirebaseMessagingService();
    mObserver.init(this);
  }


    /**
     * Initializes the SDK configuration and reports the result to Unity ("1" success, "0" failure).
     */
    public void InitSDKConfig(String cfgStr) {
        Log.e(TAG, "initSDKConfig:" + cfgStr);

        // On success, reportOnCreate runs before the "1" messages, so the SDK has its creation
        // report before Unity hears the result. UnitySendMessage takes an object name, a method
        // name and one string argument.
        LilithSDK.getInstance(SDK_CLASS).initSDKConfig(cfgStr, new ParkInitCallback() {
            @Override
            public void initSuccess() {
                Log.d(TAG, "initSDKConfig initSuccess");

                reportOnCreate();
                UnityPlayer.UnitySendMessage("Boot", "OnInitSDKConfigResult", "1");
                UnityPlayer.UnitySendMessage("ServerDoorComponent","OnInitSDKConfigResult","1");
            }

            @Override
            public void initFail() {
                Log.d(TAG, "initSDKConfig init fail");
                UnityPlayer.UnitySendMessage("Boot", "OnInitSDKConfigResult", "0");
                UnityPlayer.UnitySendMessage("ServerDoorComponent","OnInitSDKConfigResult","0");
            }
        });

    }

    /**
     * Called only from initSuccess, so when init fails the SDK never receives this creation
     * report.
     */
    public void reportOnCreate() {
        Log.d(TAG, "reportOnCreate");
        LilithSDK.getInstance(SDK_CLASS).reportOnCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        // Replacing the stored intent makes later getIntent calls return this newest intent
        // instead of the launch intent.
        setIntent(intent);
        LilithSDK.getInstance(SDK_CLASS).reportOnNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        LilithSDK.getInstance(SDK_CLASS).onActivityResult(this, requestCode, resultCode, data);
    }

  @Override protected void onDestroy ()
  {
    Log.d(TAG, "onDestroy");
    // The player is shut down before the observer is removed and before super.onDestroy.
    mUnityPlayer.quit();
    LilithSDK.getInstance(SDK_CLASS).removeSDKObserver(mLilithObserver);

    super.onDestroy();
  }

  @Override protected void onPause()
  {
    Log.d(TAG, "onPause");
    super.onPause();
    LilithSDK.getInstance(SDK_CLASS).reportPause(this);
  }

  @Override protected void onResume()
  {
    Log.d(TAG, "onResume");
    super.onResume();
    LilithSDK.getInstance(SDK_CLASS).reportResume(this);
  }

  @Override protected void onRestart ()
  {
    Log.d(TAG, "onRestart");
    super.onRestart();

    // On a restart Android calls onRestart and then onStart, so resume reaches the player twice on
    // that path.
    mUnityPlayer.resume();
  }

  @Override protected void onStart ()
  {
    Log.d(TAG, "onStart");
    super.onStart();

    mUnityPlayer.resume();
    LilithSDK.getInstance(SDK_CLASS).reportStart(this);
  }

  @Override protected void onStop ()
  {
    Log.d(TAG, "onStop");
    super.onStop();

    // The player is paused on stop rather than on pause, so it keeps running while the activity is
    // only partly covered.
    mUnityPlayer.pause();
    LilithSDK.getInstance(SDK_CLASS).reportStop(this);
  }

    /**
     * Login results come back through onLoginFinish or onLoginFailed in mLilithObserver.
     */
    public void StartLogin() {
    LilithSDK.getInstance(SDK_CLASS).startLogin(this);
  }

    /**
     * Schedules a one-time notification after the given delay in seconds.
     */
    public void workManagerDelaySend(String title,String content,int notificationId,String tag,long seconds) {
        Log.d(TAG, "workManagerDelaySend");
        // PeriodicTag false marks a one-shot job, and Index carries notificationId for the worker.
        Data data = new Data.Builder()
                .putString("title", title)
                .putString("content", content)
                .putBoolean("PeriodicTag", false)
                .putInt("Index", notificationId)
                .build();
        Constraints constraints = new Constraints();
        // The delay is in seconds, so seconds = 3600 runs the job no earlier than one hour later.
        // The tag is what workManagerCancelSend matches on.
        OneTimeWorkRequest worker =
                new OneTimeWorkRequest.Builder(MyWorker.class)
                        .setInitialDelay(seconds, TimeUnit.SECONDS)
                        .setInputData(data)
                        .addTag(tag)
                        .build();
        WorkManager.getInstance().beginWith(worker).enqueue();
    }
    /**
     * Schedules a notification after the given delay in seconds; the repeat interval is handed to the worker.
     */
    public void workManagerPeriodicSend(String title,String content,int notificationId,String tag,long addDay, long repeatDay) {
        Log.d(TAG, "workManagerPeriodicSend");
        // Despite its name, addDay is used as seconds: addDay = 86400 delays by one day. Interval
        // stores repeatDay. This method enqueues one run only, so any repeat has to come from
        // whatever reads PeriodicTag and Interval.
        Data data = new Data.Builder()
                .putString("title", title)
                .putString("content", content)
                .putBoolean("PeriodicTag", true)
                .putInt("Index", notificationId)
                .putLong("Interval", repeatDay)
                .build();
        OneTimeWorkRequest worker =
                new OneTimeWorkRequest.Builder(MyWorker.class)
                        .setInitialDelay(addDay, TimeUnit.SECONDS)
                        .setInputData(data)
                        .addTag(tag)
                        .build();
        WorkManager.getInstance().beginWith(worker).enqueue();

    }

    /**
     * Cancels all scheduled notifications with the given tag.
     * @param notificationId
     * @param tag
     */
    public void workManagerCancelSend(int notificationId, String tag) {
        Log.d(TAG, "workManagerCancelSend");
        // Cancellation matches on the tag alone, so every pending job added with that tag is
        // cancelled whatever its notificationId.
        WorkManager.getInstance().cancelAllWorkByTag(tag);
    }

    public void workManagerCancelAllSend() {
        Log.d(TAG, "workManagerCancelAllSend");
        // Cancels all WorkManager work of the app, not only the jobs queued by this class.
        WorkManager.getInstance().cancelAllWork();
    }

    public void sendNotification(String reference) {
        mObserver.sendNotification(reference);
    }

  public void AndroidNotification(int inTime) {
        Log.d("Unity", "========AndroidNotification ");
        // Always passes enable = true, so this method only schedules and never cancels. inTime is
        // in seconds.
        setReminder(true, inTime);
  }

  public void ClearShowing() {
        MyReceiver.ClearShowingNotifications();
  }

  public static long GetFreeDiskSpace() {
      Log.d("Unity", "========GetFreeDiskSpace ");
        try {
            File path = Environment.getDataDirectory();
            @SuppressLint("UsableSpace")
            StatFs stat = new StatFs(path.getPath());
            // Converts bytes to mebibytes: 5,368,709,120 available bytes gives 5120.
            return stat.getAvailableBytes()/1048576L;
        }catch (Throwable e) {

        }
        // Reached only when StatFs or the directory lookup throws, so callers then see 1024
        // instead of a failure.
        return 1024;

  }

  public static String GetOBBPath() {
      // Yields "<external storage root>/Android/obb/" with a trailing separator and no package
      // folder appended.
      String obbPath = File.separator + "Android" + File.separator
              + "obb" + File.separator;
      return Environment.getExternalStorageDirectory().toString() + obbPath;
  }

  public static void ExitGame() {
      Log.d("Unity", "========ExitGame ");
      // Works through the cached Unity activity rather than this instance, then ends the process.
      getActivity().finish();
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(0);

  }


  public void restartApplication(int mStartDelay) {
        Log.d("Unity", "========restart " + mStartDelay);
        // The launch intent is fired by an RTC alarm mStartDelay milliseconds from now, so 500
        // relaunches half a second after the process is killed. RTC does not wake the device.
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
        PendingIntent restartIntent = PendingIntent.getActivity(getActivity(), 0, intent, 0);
        AlarmManager mgr = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + mStartDelay, restartIntent);
        getActivity().finish();
        android.os.Process.killProcess(android.os.Process.myPid());
  }



  public static String GetUserInfo() {
        // Joins each bound type's getLoginType value, each followed by ';': types A and B give
        // "A;B;", and an empty set gives "".
        Set<LoginType> boundLoginTypes = LilithSDK.getInstance().queryCurrentUserInfo().getBoundLoginTypes();
        StringBuilder sb = new StringBuilder();
        for (LoginType type : boundLoginTypes) {
            Log.d("GetUserInfo", "=========loginType:" + type.getLoginType());
            sb.append(type.getLoginType());
            sb.append(";");
        }
        return sb.toString();
  }


  public static String GetModel() {
      return Build.MODEL;
  }

  public static String GetCPU(Activity activity) {
      String cpuInfoPath = "/proc/cpuinfo";
      String line = "";
      String[] cpuInfo={"",""};
      try {
          BufferedReader reader = new BufferedReader(
                  new FileReader(cpuInfoPath), 8192);
          line = reader.readLine();
          // Keeps the whole first line containing "hardware" in any letter case and stops reading
          // there.
          while (line!=null) {
              if (line.toLowerCase().indexOf("hardware") != -1) {
                  cpuInfo[0]= line;
                  break;
              }
              line = reader.readLine();
          }
          cpuInfo[1]=android.os.Build.HARDWARE;

          reader.close();
          // Returns "<cpuinfo line>&<Build.HARDWARE>". With no matching line the result starts
          // with "&", and any read error returns "".
          return cpuInfo[0] + "&" + cpuInfo[1];
      } 		catch (Exception e) {
          Log.d("Unity", "========GetCPU Error");
      }
      return "";
  }

  /**
   * Any exception from the device check is logged and reported as false.
   */
  public static boolean isEmulatorSDK() {
        try {
            return DeviceUtils.isEmulator();
        }catch (Exception e) {
            Log.d(TAG, "==========isEmulatorSDK error");
        }
        return false;
  }
  public static boolean isEmulator(Context context) {
        try {
            // With a null callback no descriptions are collected; only the boolean result is used.
            return EmulatorCheckUtil.getSingleInstance().readSysProperty(context, null);
        } catch (Exception e) {
            Log.d(TAG, "==========isEmulator error");
        }
        return false;
  }

  public static String GetEmulatorInfo(Context context) {
        // A one-element array lets the anonymous callback append to a variable captured from this
        // method. info[0] is returned right after readSysProperty, so only descriptions delivered
        // before that return are included.
        final String[] info = {""};
        EmulatorCheckUtil.getSingleInstance().readSysProperty(context, new EmulatorCheckCallback() {
            @Override
            public void findEmulator(String description) {
                Log.d(TAG, "findEmulator: " + description);
                info[0] += description;
            }
        });
        return info[0];
  }


    /**
     * Selects which SDK instance getInstance returns in every call in this class; it is the same
     * class the application initialises.
     */
    public static final Class<LilithUILess> SDK_CLASS = LilithUILess.class;

    /**
     * 回调函数
     */
    public final UILessSDKObserver mLilithObserver = new UILessSDKObserver() {
        // Every callback in this observer is empty, so login, switch, bind, payment and the other
        // results are received but not acted on.
        @Override
        public void onLoginFinish(long l, String s, LoginType loginType) {

        }

        @Override
        public void onLoginFailed(LoginType loginType, int i) {

        }

        @Override
        public void onSwitchAccountFinish(long l, String s, LoginType loginType) {

        }

        @Override
        public void onSwitchAccountFailed(LoginType loginType, int i) {

        }

        @Override
        public void onBindFinish(boolean b, long l, String s, LoginType loginType) {

        }

        @Override
        public void onPayFinish(boolean b, int i, String s, PayType payType) {

        }


        @Override
        public void onGetConsumeGoods(String[] strings) {

        }


        @Override
        public void onGetConsumePointsGoods(String[] strings) {

        }


        @Override
        public void onGooglePlayReviewFinish() {

        }

        @Override
        public void onVipGiftBagsUpdate(int i) {

        }

        @Override
        public void onVoucherUpdated(int i) {

        }


        @Override
        public void deviceScoreCall(String s) {

        }

        @Override
        public void onBrowserActvitiyClosed() {

        }

        @Override
        public void userForbidden(){

        }

        @Override
        public void verifyServerCall(boolean isSuccess, String resultCode, String uid, int serverId, String message){

        }

        @Override
        public void onIdentified() {

        }

        @Override
        public void userDoInProtocolView(boolean b) {

        }

        @Override
        public void generateQRCodeCall(boolean b, String s) {

        }

    };

    /**
     * Sets up customer service and forwards read/unread changes to Unity.
     * @param isDebug enables customer service debug mode
     */
    public void SetUpCustomerService(boolean isDebug, String FAQ_URL) {
        Log.d(TAG, "PSPCustomerService begin");
        // The debug flag is set before customer service is set up.
        LilithSDK.getInstance(SDK_CLASS).setCustomerServiceDebug(isDebug);
        LilithSDK.getInstance(SDK_CLASS).setUpCustomerService(FAQ_URL, new CustomerServiceInterface.CustomerServiceListener() {
            @Override
            public void onReceiveNotification(int code) {
                Log.e(TAG, "=== onReceiveNotification === " + code);
                // Code 1 sends "0" and code 2 sends "1" to LimWrapper.OnCustomerServiceMsgChange.
                // Codes 3 and 4 are only logged, and others are ignored.
                switch (code) {
                    case 1:
                        Log.d(TAG, "PSPCustomerService 1");
                        UnityPlayer.UnitySendMessage("LimWrapper", "OnCustomerServiceMsgChange", "0");

                        break;
                    case 2:
                        Log.d(TAG, "PSPCustomerService 2");
                        UnityPlayer.UnitySendMessage("LimWrapper", "OnCustomerServiceMsgChange", "1");

                        break;
                    case 3:
                        Log.d(TAG, "PSPCustomerService 3");
                        break;
                    case 4:
                        Log.d(TAG, "PSPCustomerService 4");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public boolean ShowCustomerServicePage(String ServerId) {
        Log.d(TAG, "ShowCustomerServicePage begin");

        // Builds {"res_version":"1","test_env":ServerId}. The method returns false only when JSON
        // building fails; true means only that the string was handed to the SDK.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("res_version", "1");
            jsonObject.put("test_env", ServerId);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        LilithSDK.getInstance(SDK_CLASS).showCustomerServicePage(jsonObject.toString());

        return true;

    }

  public void ReportToLilithImmediateByJson(String eventName, String query) {
      // Event name and JSON string are passed through unchanged.
      LilithSDK.getInstance(SDK_CLASS).reportJsonToLilithImmediate(eventName, query);

  }

    /**
     * Schedules or cancels the reminder broadcast to MyReceiver.
     * @param enable
     * @param inTime delay in seconds
     */
    public void setReminder(boolean enable, int inTime) {
        Log.d("Unity", "========setReminder ");
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, MyReceiver.class);
        // Using the same request code and intent each time means a new set replaces the pending
        // alarm and cancel matches it.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        if(enable) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.setTimeZone(TimeZone.getTimeZone("GET+8"));
            // inTime = 60 sets a wake-up alarm one minute from now. The time-zone setting does not
            // change the absolute millisecond value passed to the alarm.
            calendar.add(Calendar.SECOND, inTime);
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        } else {
            am.cancel(sender);
        }
    }

    /**
     * Reads the static currentActivity field of UnityPlayer by reflection. On any lookup error the
     * stack trace is printed and null is returned.
     */
    static Activity getActivity() {
        if (_unityActivity == null) {
            Class<?> _unityClass;
            try {
                _unityClass = Class.forName("com.unity3d.player.UnityPlayer");
                _unityActivity = (Activity) _unityClass.getDeclaredField("currentActivity").get(_unityClass);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return _unityActivity;
    }


  // Pass any events not handled by (unfocused) views straight to UnityPlayer
  @Override public boolean onKeyUp(int keyCode, KeyEvent event)     { Log.d(TAG, "onKeyUp");
    // The key-up is reported to the SDK before it is injected, and the player's return value
    // decides whether the event counts as handled.
    LilithSDK.getInstance(SDK_CLASS).reportKeyUpEvent(this, keyCode, event);
      return mUnityPlayer.injectEvent(event); }
  @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { Log.d(TAG, "onKeyDown"); return mUnityPlayer.injectEvent(event); }
  @Override public boolean onTouchEvent(MotionEvent event)          { return mUnityPlayer.injectEvent(event); }
  /*API12*/ public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LilithSDK.getInstance(SDK_CLASS).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void hideSystemUI() {
        Log.d(TAG, "hideSystemUI");
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY needs KitKat or later, so older devices keep their
        // system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        Window w = getWindow();
        if (w != null) {
            View decorView = w.getDecorView();
            if(decorView != null) {
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
            }
        }
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.d(TAG, "onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
        // Immersive mode is reapplied whenever focus returns, because the system bars can reappear
        // while focus is elsewhere.
        if (hasFocus)
        {
        hideSystemUI();
        }
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        Log.d(TAG, "dispatchKeyEvent");
        // Only ACTION_MULTIPLE events go straight to the player. All others take normal dispatch,
        // which reaches onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
        return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public void onLowMemory()
    {
        Log.d(TAG, "onLowMemory");
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }
    @Override public void onTrimMemory(int level)
    {
        Log.d(TAG, "onTrimMemory");
        super.onTrimMemory(level);
        // Only the critical running level tells the player memory is low; milder levels do nothing
        // beyond super.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
        mUnityPlayer.lowMemory();
        }
    }


}
