// Stand-in for UserAttributes (io.intercom.android.sdk): the name, e-mail and custom attributes
// sent to the support-messenger service with Intercom.client().updateUser.
package io.intercom.android.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class UserAttributes {

    private final Map<String, Object> attributes;

    private UserAttributes(Map<String, Object> attributes) {
        this.attributes = Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
    }

    @NonNull
    Map<String, Object> toMap() {
        return attributes;
    }

    public static final class Builder {
        private final Map<String, Object> attributes = new LinkedHashMap<>();
        private final Map<String, Object> custom = new LinkedHashMap<>();

        public Builder withName(@Nullable String name) {
            attributes.put("name", name);
            return this;
        }

        public Builder withEmail(@Nullable String email) {
            attributes.put("email", email);
            return this;
        }

        public Builder withCustomAttribute(@NonNull String key, @Nullable Object value) {
            custom.put(key, value);
            return this;
        }

        public UserAttributes build() {
            Map<String, Object> all = new LinkedHashMap<>(attributes);
            all.put("custom_attributes", Collections.unmodifiableMap(new LinkedHashMap<>(custom)));
            return new UserAttributes(all);
        }
    }
}
