// Stand-in for GoogleCloudMessaging of play-services-gcm (com.google.android.gms.gcm): the app only
// creates one (in a Koin factory); it holds the application context.
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging newInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }
}
