// Stand-in for androidx.media3.session.MediaBrowser (media3 is not served): a controller that binds to the session
// service of its token (in this process only), forwards player calls to that service's session and receives the
// session player's events. Items it adds pass through the session's callback.
package androidx.media3.session;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Only player calls and one custom-command call are here; media3's MediaBrowser also has library
 * calls such as getLibraryRoot and getChildren.
 */
public final class MediaBrowser implements Player {

    public static final class Builder {
        private final Context context;
        private final SessionToken token;
        private Bundle connectionHints = Bundle.EMPTY;

        public Builder(Context context, SessionToken token) {
            if (context == null || token == null) {
                throw new NullPointerException("context and token are required");
            }
            this.context = context;
            this.token = token;
        }

        /** The hints the session service sees in the controller's ControllerInfo. */
        public Builder setConnectionHints(Bundle connectionHints) {
            if (connectionHints == null) throw new NullPointerException("connectionHints");
            this.connectionHints = new Bundle(connectionHints);
            return this;
        }

        /**
         * Binds to the token's service; the future completes once it is bound and its session accepted this
         * controller, and fails when the service cannot be bound or refuses.
         */
        public ListenableFuture<MediaBrowser> buildAsync() {
            SettableFuture<MediaBrowser> future = SettableFuture.create();
            MediaSession.ControllerInfo controllerInfo = new MediaSession.ControllerInfo(connectionHints);
            ServiceConnection connection = new ServiceConnection() {
                @Nullable private MediaBrowser browser;

                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    if (future.isDone()) { // released before the service answered
                        context.unbindService(this);
                        return;
                    }
                    MediaSession session = binder instanceof MediaSessionService.SessionBinder
                            ? ((MediaSessionService.SessionBinder) binder).getSession(controllerInfo) : null;
                    if (session == null || session.isReleased()) {
                        context.unbindService(this);
                        future.setException(new SecurityException("the session refused the connection"));
                        return;
                    }
                    browser = new MediaBrowser(context, this, session, controllerInfo);
                    if (!future.set(browser)) browser.release();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    if (browser != null) browser.release();
                }
            };
            Intent intent = new Intent(MediaLibraryService.SERVICE_INTERFACE).setComponent(token.serviceComponent());
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                future.setException(new IllegalStateException("cannot bind to " + token.serviceComponent()));
            }
            return future;
        }
    }

    /** Cancels a pending connection, or releases the browser it produced. */
    public static void releaseFuture(Future<? extends MediaBrowser> controllerFuture) {
        if (controllerFuture.cancel(true)) return;
        try {
            controllerFuture.get().release();
        } catch (Exception e) {
            // The connection failed, so there is nothing to release.
        }
    }

    private final Context context;
    private final ServiceConnection connection;
    private final MediaSession session;
    private final MediaSession.ControllerInfo controllerInfo;
    private final List<Listener> listeners = new ArrayList<>();
    private boolean released;

    private MediaBrowser(Context context, ServiceConnection connection, MediaSession session,
                         MediaSession.ControllerInfo controllerInfo) {
        this.context = context;
        this.connection = connection;
        this.session = session;
        this.controllerInfo = controllerInfo;
        session.connect(this);
    }

    private Player player() {
        return session.getPlayer();
    }

    private boolean isConnected() {
        return !released && !session.isReleased();
    }

    /** Disconnects from the session and unbinds from its service. */
    @Override
    public void release() {
        if (released) return;
        released = true;
        for (Listener listener : listeners) player().removeListener(listener);
        listeners.clear();
        session.disconnect(this);
        context.unbindService(connection);
    }

    /** A session without custom command handlers answers every custom command as not supported. */
    public ListenableFuture<SessionResult> sendCustomCommand(SessionCommand command, Bundle args) {
        // The command never reaches the session here, whereas media3 passes it to the session
        // callback's onCustomCommand and returns its result.
        if (command == null || args == null) {
            throw new NullPointerException("command and args are required");
        }
        return Futures.immediateFuture(new SessionResult(SessionResult.RESULT_ERROR_NOT_SUPPORTED));
    }

    @Override
    public void addListener(@NonNull Listener listener) {
        if (!isConnected()) return;
        listeners.add(listener);
        // Listeners are attached to the session player itself, so they hear its events on whatever
        // thread changed it, not on the controller's application looper as in media3.
        player().addListener(listener);
    }

    @Override
    public void removeListener(@NonNull Listener listener) {
        if (listeners.remove(listener)) player().removeListener(listener);
    }

    @Override
    public void play() {
        setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        setPlayWhenReady(false);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // Player calls go straight to the session player; media3's MediaController drops a call
        // whose command the session does not make available.
        if (isConnected()) player().setPlayWhenReady(playWhenReady);
    }

    @Override
    public void seekTo(int mediaItemIndex, long positionMs) {
        if (isConnected()) player().seekTo(mediaItemIndex, positionMs);
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        if (isConnected()) player().setPlaybackSpeed(speed);
    }

    @NonNull
    @Override
    public PlaybackParameters getPlaybackParameters() {
        return isConnected() ? player().getPlaybackParameters() : PlaybackParameters.DEFAULT;
    }

    @Override
    public int getPlaybackState() {
        return isConnected() ? player().getPlaybackState() : STATE_IDLE;
    }

    @Override
    public boolean isPlaying() {
        return isConnected() && player().isPlaying();
    }

    @NonNull
    @Override
    public Commands getAvailableCommands() {
        return isConnected() ? player().getAvailableCommands() : new Commands();
    }

    @Override
    public long getDuration() {
        return isConnected() ? player().getDuration() : C.TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        return isConnected() ? player().getCurrentPosition() : 0;
    }

    @NonNull
    @Override
    public Timeline getCurrentTimeline() {
        return isConnected() ? player().getCurrentTimeline() : Timeline.EMPTY;
    }

    @Override
    public int getCurrentMediaItemIndex() {
        return isConnected() ? player().getCurrentMediaItemIndex() : 0;
    }

    @Nullable
    @Override
    public MediaItem getCurrentMediaItem() {
        return isConnected() ? player().getCurrentMediaItem() : null;
    }

    @Override
    public int getMediaItemCount() {
        return isConnected() ? player().getMediaItemCount() : 0;
    }

    @NonNull
    @Override
    public MediaItem getMediaItemAt(int index) {
        if (!isConnected()) throw new IndexOutOfBoundsException("not connected");
        return player().getMediaItemAt(index);
    }

    @Override
    public void addMediaItem(int index, @NonNull MediaItem mediaItem) {
        addMediaItems(index, Collections.singletonList(mediaItem));
    }

    @Override
    public void addMediaItems(int index, @NonNull List<MediaItem> mediaItems) {
        if (index < 0) throw new IllegalArgumentException("index < 0");
        if (isConnected() && !mediaItems.isEmpty()) session.addMediaItems(controllerInfo, index, mediaItems);
    }

    @Override
    public void moveMediaItem(int currentIndex, int newIndex) {
        if (isConnected()) player().moveMediaItem(currentIndex, newIndex);
    }

    @Override
    public void removeMediaItem(int index) {
        removeMediaItems(index, index + 1);
    }

    @Override
    public void removeMediaItems(int fromIndex, int toIndex) {
        if (isConnected()) player().removeMediaItems(fromIndex, toIndex);
    }
}
