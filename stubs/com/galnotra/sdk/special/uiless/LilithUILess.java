// Stand-in for the game SDK's UI-less flavour: only the class that keys LilithSDK.getInstance.
package com.galnotra.sdk.special.uiless;

public class LilithUILess {
}
