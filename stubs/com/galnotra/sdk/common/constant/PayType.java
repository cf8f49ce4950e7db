// Stand-in for the game SDK's payment types (payment can't be had here, so there are none).
package com.galnotra.sdk.common.constant;

public enum PayType {
}
