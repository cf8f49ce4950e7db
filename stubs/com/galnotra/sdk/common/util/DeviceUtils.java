// Stand-in for the game SDK's device utilities: an emulator check of the Build values.
package com.galnotra.sdk.common.util;

import android.os.Build;

public final class DeviceUtils {
    private DeviceUtils() {}

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.matches("goldfish|ranchu|vbox86")
                || Build.PRODUCT.startsWith("sdk");
    }
}
