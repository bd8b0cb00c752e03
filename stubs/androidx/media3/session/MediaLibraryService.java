// Stand-in for androidx.media3.session.MediaLibraryService (media3 is not served): a MediaSessionService whose sessions
// are library sessions, the kind a MediaBrowser connects to. Browsing a library is not part of it.
package androidx.media3.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.Player;

public abstract class MediaLibraryService extends MediaSessionService {
    public static final String SERVICE_INTERFACE = "androidx.media3.session.MediaLibraryService";

    @Nullable
    @Override
    public abstract MediaLibrarySession onGetSession(@NonNull MediaSession.ControllerInfo controllerInfo);

    public static final class MediaLibrarySession extends MediaSession {

        public interface Callback extends MediaSession.Callback {}

        private MediaLibrarySession(Player player, Callback callback) {
            super(player, callback);
        }

        public static final class Builder {
            private final Player player;
            private final Callback callback;

            public Builder(MediaLibraryService service, Player player, Callback callback) {
                if (service == null || player == null || callback == null) {
                    throw new NullPointerException("service, player and callback are required");
                }
                this.player = player;
                this.callback = callback;
            }

            /**
             * Each call builds a new session without checking its id, unlike media3, which throws
             * IllegalStateException when an unreleased session with the same id exists.
             */
            public MediaLibrarySession build() {
                return new MediaLibrarySession(player, callback);
            }
        }
    }
}
