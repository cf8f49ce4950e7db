// Stand-in for the game SDK's login types: the one the LilithSDK stand-in signs in with.
package com.galnotra.sdk.common.constant;

public enum LoginType {
    QUICK(1);

    private final int loginType;

    LoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }
}
