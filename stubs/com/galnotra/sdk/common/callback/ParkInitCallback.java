// Stand-in for the game SDK's callback of initSDKConfig.
package com.galnotra.sdk.common.callback;

public interface ParkInitCallback {
    void initSuccess();

    void initFail();
}
