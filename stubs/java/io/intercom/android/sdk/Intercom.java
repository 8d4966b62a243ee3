// Stand-in for Intercom (io.intercom.android.sdk), the support-messenger service: keeps the
// app id and the user's attributes for this process. Opening the messenger is only logged,
// and there are never unread conversations.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

public class Intercom {

    private static final String TAG = "Intercom";
    private static volatile Intercom instance;

    private final String appId;
    private final Map<String, Object> userAttributes = new LinkedHashMap<>();

    private Intercom(String appId) {
        this.appId = appId;
    }

    public static synchronized void initialize(@NonNull Application application, @NonNull String apiKey, @NonNull String appId) {
        instance = new Intercom(appId);
    }

    /** The client set up by initialize; before that, one without keys that logs the mistake. */
    @NonNull
    public static synchronized Intercom client() {
        if (instance == null) {
            Log.e(TAG, "Intercom.client() called before Intercom.initialize()");
            instance = new Intercom(null);
        }
        return instance;
    }

    public void displayMessenger() {
        Log.i(TAG, "The support messenger would open now (app " + appId + ", user " + userAttributes + ")");
    }

    public int getUnreadConversationCount() {
        return 0;
    }

    public synchronized void updateUser(@NonNull UserAttributes userAttributes) {
        this.userAttributes.putAll(userAttributes.toMap());
        Log.d(TAG, "User updated: " + this.userAttributes.keySet());
    }

    public synchronized void logout() {
        userAttributes.clear();
        Log.d(TAG, "User logged out");
    }
}
