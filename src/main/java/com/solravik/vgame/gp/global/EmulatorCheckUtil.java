package com.solravik.vgame.gp.global;

import android.content.Context;
import android.os.SystemProperties;

/**
 * Tells an emulator from the system properties that its images set.
 */
public class EmulatorCheckUtil {
    private static final EmulatorCheckUtil INSTANCE = new EmulatorCheckUtil();

    /** Each property with the pattern of its value that marks an emulator. */
    private static final String[][] EMULATOR_PROPERTIES = {
            {"ro.kernel.qemu", "1"},
            {"ro.hardware", ".*(goldfish|ranchu|vbox86).*"},
            {"ro.product.board", ".*(goldfish|ranchu|vbox86).*"},
            {"ro.product.model", ".*(sdk|Emulator).*"},
    };

    private EmulatorCheckUtil() {}

    public static EmulatorCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    /**
     * Hands each finding, as "property=value;", to the callback when one is given, and returns
     * whether any was found.
     */
    public boolean readSysProperty(Context context, EmulatorCheckCallback callback) {
        boolean found = false;
        for (String[] property : EMULATOR_PROPERTIES) {
            String value = SystemProperties.get(property[0]);
            if (value.matches(property[1])) {
                found = true;
                if (callback != null) {
                    callback.findEmulator(property[0] + "=" + value + ";");
                }
            }
        }
        return found;
    }
}
