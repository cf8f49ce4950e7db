// Stand-in for the game SDK's entry point (sign-in, payment, customer service and reporting can't be
// had here). One session serves every getInstance; each call writes one logcat line under the tag
// "LilithSDK" with its name and arguments.
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.logger.ApplicationHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class LilithSDK {
    private static final String TAG = "LilithSDK";
    private static final LilithSDK INSTANCE = new LilithSDK();

    private boolean initialized;
    private final List<UILessSDKObserver> observers = new ArrayList<UILessSDKObserver>();
    private final UserInfo user = new UserInfo();
    private CustomerServiceInterface.CustomerServiceListener customerServiceListener;

    /** The signed-in user; no login types are bound before a login. */
    public static class UserInfo {
        private long uid;
        private final Set<LoginType> boundLoginTypes = EnumSet.noneOf(LoginType.class);

        public Set<LoginType> getBoundLoginTypes() {
            return Collections.unmodifiableSet(boundLoginTypes);
        }
    }

    public static LilithSDK getInstance(Class<?> sdkClass) {
        return INSTANCE;
    }

    public static LilithSDK getInstance() {
        return INSTANCE;
    }

    private static void log(String call, Object... args) {
        Log.d(TAG, call + " " + Arrays.deepToString(args));
    }

    /** Starts a new session for the application: no user, no observers. */
    public void init(Application application) {
        log("init", application);
        ApplicationHolder.getInstance().set(application);
        observers.clear();
        user.boundLoginTypes.clear();
        customerServiceListener = null;
        initialized = true;
    }

    public void unInit() {
        log("unInit");
        initialized = false;
    }

    public void setLocale(Locale locale) { log("setLocale", locale); }

    public void setOrientation(int orientation) { log("setOrientation", orientation); }

    public void initSDKConfig(String config, ParkInitCallback callback) {
        log("initSDKConfig", config);
        if (initialized && config != null && !config.isEmpty()) {
            callback.initSuccess();
        } else {
            callback.initFail();
        }
    }

    public void addSDKObserver(UILessSDKObserver observer) {
        log("addSDKObserver", observer);
        observers.add(observer);
    }

    public void removeSDKObserver(UILessSDKObserver observer) {
        log("removeSDKObserver", observer);
        observers.remove(observer);
    }

    public void reportOnCreate(Activity activity) { log("reportOnCreate", activity); }

    public void reportOnNewIntent(Activity activity, Intent intent) { log("reportOnNewIntent", activity, intent); }

    public void reportStart(Activity activity) { log("reportStart", activity); }

    public void reportResume(Activity activity) { log("reportResume", activity); }

    public void reportPause(Activity activity) { log("reportPause", activity); }

    public void reportStop(Activity activity) { log("reportStop", activity); }

    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) { log("reportKeyUpEvent", activity, keyCode); }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult", activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult", activity, requestCode, permissions, grantResults);
    }

    /** Signs a quick-login user in and tells the observers. */
    public void startLogin(Activity activity) {
        log("startLogin", activity);
        user.uid++;
        user.boundLoginTypes.add(LoginType.QUICK);
        String token = UUID.randomUUID().toString();
        for (UILessSDKObserver observer : observers) {
            observer.onLoginFinish(user.uid, token, LoginType.QUICK);
        }
    }

    public UserInfo queryCurrentUserInfo() {
        log("queryCurrentUserInfo");
        return user;
    }

    public void setCustomerServiceDebug(boolean debug) { log("setCustomerServiceDebug", debug); }

    public void setUpCustomerService(String faqUrl, CustomerServiceInterface.CustomerServiceListener listener) {
        log("setUpCustomerService", faqUrl);
        customerServiceListener = listener;
    }

    /** A notification from the customer service, handed to the listener that was set up. */
    public void receiveCustomerServiceNotification(int code) {
        log("receiveCustomerServiceNotification", code);
        if (customerServiceListener != null) {
            customerServiceListener.onReceiveNotification(code);
        }
    }

    public void showCustomerServicePage(String json) { log("showCustomerServicePage", json); }

    public void reportJsonToLilithImmediate(String eventName, String query) {
        log("reportJsonToLilithImmediate", eventName, query);
    }
}
