/*
 * Initialises the SDK once per process, sets its locale from the device default and sets an
 * orientation, and counts activities that are started but not yet stopped. The count lives in
 * appCount and changes only through lifecycle callbacks registered here.
 */
package com.solravik.vgame.gp.global;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.special.uiless.LilithUILess;

import java.util.Locale;

public class CustomPlayerApplication extends Application {
  private static final String TAG = "CustomPlayerApplication";

  // Number of started activities
  private int appCount = 0;


  @Override
  public void onCreate() {
    Log.d(TAG, "CustomPlayerApplication onCreate");
    super.onCreate();
    LilithSDK.getInstance(LilithUILess.class).init(this);//初始化SDK

    //根据客户端使用语言进行选择
    LilithSDK.getInstance(LilithUILess.class).setLocale(Locale.getDefault());
    LilithSDK.getInstance(LilithUILess.class).setOrientation(6);

    registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle bundle) {

      }

      @Override
      public void onActivityStarted(Activity activity) {
        // Opening B over A gives A started 1, B started 2, then A stopped 1, because B starts
        // before A stops.
        setAppCount(getAppCount() + 1);
        Log.d(TAG, "onActivityStarted:" + getAppCount());
      }

      @Override
      public void onActivityResumed(Activity activity) {

      }

      @Override
      public void onActivityPaused(Activity activity) {

      }

      @Override
      public void onActivityStopped(Activity activity) {
        setAppCount(getAppCount() - 1);
        Log.d(TAG, "onActivityStopped:" + getAppCount());
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

      }

      @Override
      public void onActivityDestroyed(Activity activity) {

      }

    });

  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    // Android calls onTerminate only in emulated process environments, so on real devices this
    // unInit does not run.
    LilithSDK.getInstance(LilithUILess.class).unInit();
  }


  public int getAppCount() {
    return appCount;
  }

  public void setAppCount(int cnt) {
    appCount = cnt;
  }

}
