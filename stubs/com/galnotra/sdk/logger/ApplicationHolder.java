// Stand-in for the game SDK's holder of the Application that LilithSDK.init was given.
package com.galnotra.sdk.logger;

import android.app.Application;

public final class ApplicationHolder {
    private static final ApplicationHolder INSTANCE = new ApplicationHolder();
    private Application application;

    public static ApplicationHolder getInstance() {
        return INSTANCE;
    }

    public void set(Application application) {
        this.application = application;
    }

    /** Null before LilithSDK.init. */
    public Application get() {
        return application;
    }
}
