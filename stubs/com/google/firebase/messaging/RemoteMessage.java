// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase is not served): a push message read from the
// extras bundle it is delivered in ("gcm.n.*" keys form the notification part, "google.*" keys the metadata, the
// other string entries the data). Tests build one with the Builder or from such a bundle.
package com.google.firebase.messaging;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage implements Parcelable {

    public static final int PRIORITY_UNKNOWN = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;

    private static final String NOTIFICATION_PREFIX = "gcm.n.";

    /**
     * Unlike Firebase's RemoteMessage, this stub has no getters for sender, message id, sent time
     * or message type; only the data, collapse key, TTL, priority and notification are read from
     * this bundle.
     */
    private final Bundle bundle;
    @Nullable private Map<String, String> data;

    public RemoteMessage(@NonNull Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    /** The data payload: every string entry that is not message metadata. */
    @NonNull
    public synchronized Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !isMetadataKey(key)) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    @Nullable
    public String getCollapseKey() {
        return bundle.getString("collapse_key");
    }

    /** Time to live in seconds, 0 when not given. */
    public int getTtl() {
        Integer ttl = intValue(bundle.get("google.ttl"));
        return ttl == null ? 0 : ttl;
    }

    /** The priority the message was delivered with. */
    public int getPriority() {
        String priority = bundle.getString("google.delivered_priority");
        if (priority == null) priority = bundle.getString("google.priority");
        if ("high".equals(priority)) return PRIORITY_HIGH;
        if ("normal".equals(priority)) return PRIORITY_NORMAL;
        return PRIORITY_UNKNOWN;
    }

    /** The notification part, or null for a data-only message. */
    @Nullable
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith(NOTIFICATION_PREFIX)) return new Notification(bundle);
        }
        return null;
    }

    private static boolean isMetadataKey(String key) {
        return key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                || key.equals("message_type") || key.equals("collapse_key");
    }

    @Nullable
    private static Integer intValue(@Nullable Object value) {
        if (value instanceof Integer) return (Integer) value;
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Writes the bundle on its own, whereas Firebase's RemoteMessage writes it inside a
        // SafeParcelable field layout.
        dest.writeBundle(bundle);
    }

    public static final Creator<RemoteMessage> CREATOR = new Creator<RemoteMessage>() {
        @Override
        public RemoteMessage createFromParcel(Parcel source) {
            return new RemoteMessage(source.readBundle(RemoteMessage.class.getClassLoader()));
        }

        @Override
        public RemoteMessage[] newArray(int size) {
            return new RemoteMessage[size];
        }
    };

    /** The notification part of a message. */
    public static class Notification {
        /**
         * Only these seven fields are read; Firebase's Notification also gives the icon, sound,
         * colour, image URL and more.
         */
        @Nullable private final String title;
        @Nullable private final String body;
        @Nullable private final String tag;
        @Nullable private final String channelId;
        @Nullable private final String clickAction;
        @Nullable private final Integer notificationPriority;
        @Nullable private final Integer notificationCount;

        private Notification(Bundle bundle) {
            title = bundle.getString(NOTIFICATION_PREFIX + "title");
            body = bundle.getString(NOTIFICATION_PREFIX + "body");
            tag = bundle.getString(NOTIFICATION_PREFIX + "tag");
            channelId = bundle.getString(NOTIFICATION_PREFIX + "android_channel_id");
            clickAction = bundle.getString(NOTIFICATION_PREFIX + "click_action");
            notificationPriority = intValue(bundle.get(NOTIFICATION_PREFIX + "notification_priority"));
            notificationCount = intValue(bundle.get(NOTIFICATION_PREFIX + "notification_count"));
        }

        @Nullable
        public String getTitle() {
            return title;
        }

        @Nullable
        public String getBody() {
            return body;
        }

        @Nullable
        public String getTag() {
            return tag;
        }

        @Nullable
        public String getChannelId() {
            return channelId;
        }

        @Nullable
        public String getClickAction() {
            return clickAction;
        }

        @Nullable
        public Integer getNotificationPriority() {
            return notificationPriority;
        }

        @Nullable
        public Integer getNotificationCount() {
            return notificationCount;
        }
    }

    /** Builds a data message addressed to {@code to}. */
    public static class Builder {
        /**
         * Firebase's Builder also has setMessageId and setMessageType; this stub has neither.
         */
        private final Bundle bundle = new Bundle();
        private final Map<String, String> data = new HashMap<>();

        public Builder(@NonNull String to) {
            if (to == null || to.isEmpty()) throw new IllegalArgumentException("Invalid to: " + to);
            bundle.putString("google.to", to);
        }

        @NonNull
        public Builder addData(@NonNull String key, @Nullable String value) {
            data.put(key, value);
            return this;
        }

        @NonNull
        public Builder setData(@NonNull Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        @NonNull
        public Builder setCollapseKey(@Nullable String collapseKey) {
            bundle.putString("collapse_key", collapseKey);
            return this;
        }

        @NonNull
        public Builder setTtl(int ttl) {
            bundle.putString("google.ttl", String.valueOf(ttl));
            return this;
        }

        @NonNull
        public RemoteMessage build() {
            Bundle message = new Bundle(bundle);
            for (Map.Entry<String, String> entry : data.entrySet()) {
                message.putString(entry.getKey(), entry.getValue());
            }
            return new RemoteMessage(message);
        }
    }
}
