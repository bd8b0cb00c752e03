// Stand-in for androidx.media3.session.MediaBrowser (media3 is not served): a controller connected to the in-process
// session of its token (see LocalSessionPlayer); it forwards player calls there and receives that player's events.
package androidx.media3.session;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

public final class MediaBrowser implements Player {

    public static final class Builder {
        private final SessionToken token;

        public Builder(Context context, SessionToken token) {
            if (context == null || token == null) {
                throw new NullPointerException("context and token are required");
            }
            this.token = token;
        }

        /** The in-process session has no connect callback, so the hints are only checked. */
        public Builder setConnectionHints(Bundle connectionHints) {
            if (connectionHints == null) throw new NullPointerException("connectionHints");
            return this;
        }

        /** Connects on the calling thread's looper (or the main looper), as a session connection completes later. */
        public ListenableFuture<MediaBrowser> buildAsync() {
            SettableFuture<MediaBrowser> future = SettableFuture.create();
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            new Handler(looper).post(() -> {
                if (future.isDone()) return;
                MediaBrowser browser = new MediaBrowser(token);
                if (!future.set(browser)) {
                    browser.release();
                }
            });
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

    private final LocalSessionPlayer session;
    private final List<Listener> listeners = new ArrayList<>();
    private boolean released;

    private MediaBrowser(SessionToken token) {
        this.session = LocalSessionPlayer.connect(token, this);
    }

    public void release() {
        if (released) return;
        released = true;
        listeners.clear();
        session.disconnect(this);
    }

    List<Listener> listeners() {
        return new ArrayList<>(listeners);
    }

    /** A session without custom command handlers answers every custom command as not supported. */
    public ListenableFuture<SessionResult> sendCustomCommand(SessionCommand command, Bundle args) {
        if (command == null || args == null) {
            throw new NullPointerException("command and args are required");
        }
        return Futures.immediateFuture(new SessionResult(SessionResult.RESULT_ERROR_NOT_SUPPORTED));
    }

    @Override
    public void addListener(@NonNull Listener listener) {
        if (!released) listeners.add(listener);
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
        if (!released) session.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void seekTo(int mediaItemIndex, long positionMs) {
        if (!released) session.seekTo(mediaItemIndex, positionMs);
    }

    @Override
    public int getPlaybackState() {
        return released ? STATE_IDLE : session.getPlaybackState();
    }

    @Override
    public boolean isPlaying() {
        return !released && session.isPlaying();
    }

    @NonNull
    @Override
    public Commands getAvailableCommands() {
        return released ? new Commands() : session.getAvailableCommands();
    }

    @Override
    public long getDuration() {
        return session.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return session.getCurrentPosition();
    }

    @NonNull
    @Override
    public Timeline getCurrentTimeline() {
        return released ? Timeline.EMPTY : session.getCurrentTimeline();
    }

    @Override
    public int getCurrentMediaItemIndex() {
        return released ? 0 : session.getCurrentMediaItemIndex();
    }

    @Nullable
    @Override
    public MediaItem getCurrentMediaItem() {
        return released ? null : session.getCurrentMediaItem();
    }

    @Override
    public int getMediaItemCount() {
        return released ? 0 : session.getMediaItemCount();
    }

    @NonNull
    @Override
    public MediaItem getMediaItemAt(int index) {
        return session.getMediaItemAt(index);
    }

    @Override
    public void addMediaItem(int index, @NonNull MediaItem mediaItem) {
        addMediaItems(index, Collections.singletonList(mediaItem));
    }

    @Override
    public void addMediaItems(int index, @NonNull List<MediaItem> mediaItems) {
        if (!released) session.addMediaItems(index, mediaItems);
    }

    @Override
    public void moveMediaItem(int currentIndex, int newIndex) {
        if (!released) session.moveMediaItem(currentIndex, newIndex);
    }

    @Override
    public void removeMediaItem(int index) {
        removeMediaItems(index, index + 1);
    }

    @Override
    public void removeMediaItems(int fromIndex, int toIndex) {
        if (!released) session.removeMediaItems(fromIndex, toIndex);
    }
}
