// Stand-in for androidx.media3.common.MediaItem (media3 is not served): an id, a playable uri and its metadata.
package androidx.media3.common;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Unlike media3's MediaItem, whose equals and hashCode compare the id, configuration and metadata,
 * this stub keeps Object identity, so two items built alike are not equal.
 */
public final class MediaItem {
    /** The id used when the builder was given none. */
    public static final String DEFAULT_MEDIA_ID = "";

    @NonNull public final String mediaId;
    /** Where the media is loaded from, or null for an item that only describes media. */
    @Nullable public final LocalConfiguration localConfiguration;
    @NonNull public final MediaMetadata mediaMetadata;

    private MediaItem(String mediaId, @Nullable LocalConfiguration localConfiguration, MediaMetadata mediaMetadata) {
        this.mediaId = mediaId;
        this.localConfiguration = localConfiguration;
        this.mediaMetadata = mediaMetadata;
    }

    @Override
    public String toString() {
        return "MediaItem{" + mediaId + ", " + mediaMetadata.title + "}";
    }

    public static final class LocalConfiguration {
        @NonNull public final Uri uri;

        private LocalConfiguration(Uri uri) {
            this.uri = uri;
        }
    }

    public static final class Builder {
        @Nullable private String mediaId;
        @Nullable private Uri uri;
        private MediaMetadata mediaMetadata = MediaMetadata.EMPTY;

        public Builder setMediaId(String mediaId) {
            if (mediaId == null) {
                throw new NullPointerException("mediaId");
            }
            this.mediaId = mediaId;
            return this;
        }

        public Builder setUri(@Nullable String uri) {
            return setUri(uri == null ? null : Uri.parse(uri));
        }

        public Builder setUri(@Nullable Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setMediaMetadata(MediaMetadata mediaMetadata) {
            if (mediaMetadata == null) {
                throw new NullPointerException("mediaMetadata");
            }
            this.mediaMetadata = mediaMetadata;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(
                    mediaId != null ? mediaId : DEFAULT_MEDIA_ID,
                    uri != null ? new LocalConfiguration(uri) : null,
                    mediaMetadata);
        }
    }
}
