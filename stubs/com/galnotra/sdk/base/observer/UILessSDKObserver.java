// Stand-in for the game SDK's observer of its UI-less flavour: the events the game's activity handles.
package com.galnotra.sdk.base.observer;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

public interface UILessSDKObserver {
    void onLoginFinish(long uid, String token, LoginType loginType);

    void onLoginFailed(LoginType loginType, int errorCode);

    void onSwitchAccountFinish(long uid, String token, LoginType loginType);

    void onSwitchAccountFailed(LoginType loginType, int errorCode);

    void onBindFinish(boolean success, long uid, String token, LoginType loginType);

    void onPayFinish(boolean success, int price, String itemId, PayType payType);

    void onGetConsumeGoods(String[] goods);

    void onGetConsumePointsGoods(String[] goods);

    void onGooglePlayReviewFinish();

    void onVipGiftBagsUpdate(int count);

    void onVoucherUpdated(int count);

    void deviceScoreCall(String score);

    void onBrowserActvitiyClosed();

    void userForbidden();

    void verifyServerCall(boolean isSuccess, String resultCode, String uid, int serverId, String message);

    void onIdentified();

    void userDoInProtocolView(boolean agreed);

    void generateQRCodeCall(boolean success, String code);
}
