// Stand-in for androidx.media3.session.MediaSession (media3 is not served): a player offered to the controllers of
// this process. Items a controller adds pass through the session's callback before they reach the player.
package androidx.media3.session;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike media3, the callback has only onAddMediaItems, so onConnect and onCustomCommand are never
 * asked.
 */
public class MediaSession {

    /** What the session asks its owner. */
    public interface Callback {
        /**
         * Turns the items a controller adds into playable items. By default items that name no uri are refused and
         * nothing is added.
         */
        default ListenableFuture<List<MediaItem>> onAddMediaItems(MediaSession mediaSession, ControllerInfo controller,
                                                                  List<MediaItem> mediaItems) {
            for (MediaItem mediaItem : mediaItems) {
                if (mediaItem.localConfiguration == null) {
                    return Futures.immediateFailedFuture(new UnsupportedOperationException("no uri: " + mediaItem));
                }
            }
            return Futures.immediateFuture(mediaItems);
        }
    }

    /** A connected controller, as the session sees it. */
    public static final class ControllerInfo {
        private final Bundle connectionHints;

        ControllerInfo(Bundle connectionHints) {
            this.connectionHints = connectionHints;
        }

        /** The hints the controller was built with. */
        @NonNull
        public Bundle getConnectionHints() {
            return new Bundle(connectionHints);
        }
    }

    private final Player player;
    private final Callback callback;
    private final List<MediaBrowser> browsers = new ArrayList<>();
    private boolean released;

    MediaSession(Player player, Callback callback) {
        if (player == null || callback == null) throw new NullPointerException("player and callback are required");
        this.player = player;
        this.callback = callback;
    }

    @NonNull
    public final Player getPlayer() {
        return player;
    }

    /** Ends the session and disconnects its controllers; the player is the owner's to release. */
    public final void release() {
        released = true;
        for (MediaBrowser browser : new ArrayList<>(browsers)) browser.release();
    }

    boolean isReleased() {
        return released;
    }

    void connect(MediaBrowser browser) {
        browsers.add(browser);
    }

    void disconnect(MediaBrowser browser) {
        browsers.remove(browser);
    }

    /** A controller's addition: the callback resolves the items, then they go into the player at index. */
    void addMediaItems(ControllerInfo controller, int index, List<MediaItem> mediaItems) {
        ListenableFuture<List<MediaItem>> resolved = callback.onAddMediaItems(this, controller, mediaItems);
        Futures.addCallback(resolved, new FutureCallback<List<MediaItem>>() {
            @Override
            public void onSuccess(List<MediaItem> items) {
                if (!released) player.addMediaItems(Math.min(index, player.getMediaItemCount()), items);
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                Log.w("MediaSession", "media items not added: " + t);
            }
        }, MoreExecutors.directExecutor());
    }
}
