// Stand-in for Fetch2's Fetch (com.tonyodev.fetch2): the download manager handle. The app only
// creates and keeps one, so it carries its configuration and nothing more.
package com.tonyodev.fetch2;

public interface Fetch {

    final class Impl implements Fetch {
        private final FetchConfiguration configuration;

        private Impl(FetchConfiguration configuration) {
            this.configuration = configuration;
        }

        public static Fetch getInstance(FetchConfiguration fetchConfiguration) {
            return new Impl(fetchConfiguration);
        }
    }
}
