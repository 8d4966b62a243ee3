// Stand-in for Fetch2's FetchConfiguration (com.tonyodev.fetch2): the settings a Fetch instance is
// made from; here only the application context.
package com.tonyodev.fetch2;

import android.content.Context;

public final class FetchConfiguration {

    private final Context appContext;

    private FetchConfiguration(Context appContext) {
        this.appContext = appContext;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(context);
        }
    }
}
