// Stand-in for androidx.media3.common.MediaMetadata (media3 is not served): the descriptive fields of a MediaItem.
package androidx.media3.common;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * media3's MediaMetadata compares its fields in equals and hashCode; this stub keeps Object
 * identity and holds only four of its many fields.
 */
public final class MediaMetadata {
    public static final MediaMetadata EMPTY = new Builder().build();

    @Nullable public final CharSequence title;
    @Nullable public final CharSequence artist;
    /** The length of the media in milliseconds, or null when it is not known. */
    @Nullable public final Long durationMs;
    @Nullable public final Bundle extras;

    private MediaMetadata(Builder builder) {
        title = builder.title;
        artist = builder.artist;
        durationMs = builder.durationMs;
        extras = builder.extras;
    }

    public static final class Builder {
        @Nullable private CharSequence title;
        @Nullable private CharSequence artist;
        @Nullable private Long durationMs;
        @Nullable private Bundle extras;

        public Builder setTitle(@Nullable CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setArtist(@Nullable CharSequence artist) {
            this.artist = artist;
            return this;
        }

        public Builder setDurationMs(@Nullable Long durationMs) {
            if (durationMs != null && durationMs < 0) {
                throw new IllegalArgumentException("durationMs must not be negative");
            }
            this.durationMs = durationMs;
            return this;
        }

        public Builder setExtras(@Nullable Bundle extras) {
            this.extras = extras;
            return this;
        }

        public MediaMetadata build() {
            return new MediaMetadata(this);
        }
    }
}
