// Stand-in for the game SDK's customer-service interface: only the listener the game sets up.
package com.galnotra.sdk;

public interface CustomerServiceInterface {
    interface CustomerServiceListener {
        void onReceiveNotification(int code);
    }
}
