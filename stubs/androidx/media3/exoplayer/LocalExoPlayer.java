// Stand-in for the player behind androidx.media3.exoplayer.ExoPlayer (media3 is not served). It decodes nothing:
// playing audio is the device's job. It keeps a playlist, a current item, play/pause state and a playback clock, moves
// to the next item when an item with a known duration ends, and tells its listeners what changed, in order.
package androidx.media3.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class LocalExoPlayer implements ExoPlayer {

    /** One playlist entry; a MediaItem may be queued more than once, each entry is distinct. */
    private static final class Entry {
        final MediaItem mediaItem;

        Entry(MediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }
    }

    /**
     * Item ends are always timed on the main thread here; media3's ExoPlayer defaults to the
     * looper of the thread that builds it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /** Events wait here so that a change made by a listener is reported after the change that called it. */
    private final ArrayDeque<Runnable> pendingEvents = new ArrayDeque<>();
    private final List<Entry> entries = new ArrayList<>();
    private final Runnable itemEnd = this::onItemEnded;
    private boolean sendingEvents;
    private boolean released;
    private Timeline timeline = Timeline.EMPTY;
    private int currentIndex;
    private boolean playWhenReady;
    private boolean ended;
    private long positionMs;
    private long positionSetAtMs;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;

    // ---- listeners ----

    @Override
    public void addListener(@NonNull Listener listener) {
        if (!released) listeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void release() {
        released = true;
        handler.removeCallbacks(itemEnd);
        positionMs = getCurrentPosition();
        playWhenReady = false;
        listeners.clear();
    }

    // ---- state ----

    @Override
    public int getPlaybackState() {
        // There is no prepare step: with items the state is ready at once, whereas media3's
        // ExoPlayer stays idle until it is prepared.
        if (entries.isEmpty() || released) return STATE_IDLE;
        return ended ? STATE_ENDED : STATE_READY;
    }

    @Override
    public boolean isPlaying() {
        return playWhenReady && getPlaybackState() == STATE_READY;
    }

    @NonNull
    @Override
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public int getCurrentMediaItemIndex() {
        return currentIndex;
    }

    @Nullable
    @Override
    public MediaItem getCurrentMediaItem() {
        Entry entry = currentEntry();
        return entry == null ? null : entry.mediaItem;
    }

    @Override
    public int getMediaItemCount() {
        return entries.size();
    }

    @NonNull
    @Override
    public MediaItem getMediaItemAt(int index) {
        return entries.get(index).mediaItem;
    }

    @Override
    public long getDuration() {
        Entry entry = currentEntry();
        // The duration comes only from the item's metadata, not from loaded media as in media3, so
        // an item without durationMs is never timed to end.
        Long durationMs = entry == null ? null : entry.mediaItem.mediaMetadata.durationMs;
        return durationMs == null ? C.TIME_UNSET : durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (isPlaying()) {
            position += (long) ((SystemClock.elapsedRealtime() - positionSetAtMs) * playbackParameters.speed);
        }
        long duration = getDuration();
        return duration == C.TIME_UNSET ? position : Math.min(position, duration);
    }

    @NonNull
    @Override
    public Commands getAvailableCommands() {
        if (released) return new Commands();
        // media3's ExoPlayer also offers commands such as getting the timeline or setting the
        // speed; this stub offers at most these six.
        List<Integer> commands = new ArrayList<>();
        commands.add(COMMAND_PLAY_PAUSE);
        commands.add(COMMAND_SEEK_TO_MEDIA_ITEM);
        commands.add(COMMAND_CHANGE_MEDIA_ITEMS);
        if (!entries.isEmpty()) commands.add(COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM);
        if (currentIndex > 0) commands.add(COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM);
        if (currentIndex < entries.size() - 1) commands.add(COMMAND_SEEK_TO_NEXT_MEDIA_ITEM);
        int[] values = new int[commands.size()];
        for (int i = 0; i < values.length; i++) values[i] = commands.get(i);
        return new Commands(values);
    }

    // ---- commands ----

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
        change(MEDIA_ITEM_TRANSITION_REASON_SEEK, () -> this.playWhenReady = playWhenReady);
    }

    @Override
    public void seekTo(int mediaItemIndex, long positionMs) {
        // On an empty playlist media3's ExoPlayer keeps the requested index and position for items
        // added later; here that seek is dropped.
        if (mediaItemIndex < 0) throw new IllegalArgumentException("mediaItemIndex < 0");
        // A seek beyond the playlist is ignored.
        if (mediaItemIndex >= entries.size()) return;
        change(MEDIA_ITEM_TRANSITION_REASON_SEEK, () -> {
            currentIndex = mediaItemIndex;
            this.positionMs = Math.max(0, positionMs);
            ended = false;
        });
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        PlaybackParameters parameters = new PlaybackParameters(speed);
        change(MEDIA_ITEM_TRANSITION_REASON_SEEK, () -> playbackParameters = parameters);
    }

    @NonNull
    @Override
    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    @Override
    public void addMediaItem(int index, @NonNull MediaItem mediaItem) {
        addMediaItems(index, Collections.singletonList(mediaItem));
    }

    @Override
    public void addMediaItems(int index, @NonNull List<MediaItem> mediaItems) {
        if (index < 0) throw new IllegalArgumentException("index < 0");
        if (mediaItems.isEmpty()) return;
        change(MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED, () -> {
            boolean wasEmpty = entries.isEmpty();
            int at = Math.min(index, entries.size());
            List<Entry> added = new ArrayList<>();
            for (MediaItem mediaItem : mediaItems) added.add(new Entry(mediaItem));
            entries.addAll(at, added);
            if (wasEmpty) {
                currentIndex = 0;
                positionMs = 0;
                ended = false;
            } else if (at <= currentIndex) {
                currentIndex += added.size();
            }
            timeline = newTimeline();
        });
    }

    @Override
    public void moveMediaItem(int currentIndex, int newIndex) {
        if (currentIndex < 0 || newIndex < 0) throw new IllegalArgumentException("index < 0");
        if (currentIndex >= entries.size()) return;
        change(MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED, () -> {
            Entry current = currentEntry();
            Entry moved = entries.remove(currentIndex);
            entries.add(Math.min(newIndex, entries.size()), moved);
            this.currentIndex = entries.indexOf(current);
            timeline = newTimeline();
        });
    }

    @Override
    public void removeMediaItem(int index) {
        removeMediaItems(index, index + 1);
    }

    @Override
    public void removeMediaItems(int fromIndex, int toIndex) {
        if (fromIndex < 0 || toIndex < fromIndex) throw new IllegalArgumentException("bad range");
        int to = Math.min(toIndex, entries.size());
        if (fromIndex >= to) return;
        change(MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED, () -> {
            entries.subList(fromIndex, to).clear();
            if (currentIndex >= to) {
                currentIndex -= to - fromIndex;
            } else if (currentIndex >= fromIndex) {
                // The current item was removed: play on from the item that followed it.
                positionMs = 0;
                if (entries.isEmpty()) {
                    currentIndex = 0;
                    ended = false;
                } else if (fromIndex < entries.size()) {
                    currentIndex = fromIndex;
                } else {
                    currentIndex = entries.size() - 1;
                    ended = true;
                }
            }
            timeline = newTimeline();
        });
    }

    // ---- internals ----

    private Entry currentEntry() {
        return currentIndex < entries.size() ? entries.get(currentIndex) : null;
    }

    private Timeline newTimeline() {
        List<MediaItem> items = new ArrayList<>();
        for (Entry entry : entries) items.add(entry.mediaItem);
        return new Timeline(items);
    }

    private void onItemEnded() {
        change(MEDIA_ITEM_TRANSITION_REASON_AUTO, () -> {
            if (currentIndex < entries.size() - 1) {
                currentIndex++;
                positionMs = 0;
            } else {
                positionMs = getDuration();
                ended = true;
            }
        });
    }

    /** Applies a change, then tells every listener what it changed, in the order a player reports. */
    private void change(int transitionReason, Runnable mutation) {
        if (released) return;
        Timeline oldTimeline = timeline;
        Entry oldEntry = currentEntry();
        int oldState = getPlaybackState();
        boolean oldPlaying = isPlaying();
        Commands oldCommands = getAvailableCommands();

        positionMs = getCurrentPosition();
        positionSetAtMs = SystemClock.elapsedRealtime();
        mutation.run();
        scheduleItemEnd();

        Timeline newTimeline = timeline;
        Entry newEntry = currentEntry();
        int newState = getPlaybackState();
        boolean newPlaying = isPlaying();
        Commands newCommands = getAvailableCommands();
        if (newTimeline != oldTimeline) {
            queueEvent(l -> l.onTimelineChanged(newTimeline, TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED));
        }
        if (newEntry != oldEntry) {
            MediaItem item = newEntry == null ? null : newEntry.mediaItem;
            queueEvent(l -> l.onMediaItemTransition(item, transitionReason));
        }
        if (newState != oldState) queueEvent(l -> l.onPlaybackStateChanged(newState));
        if (newPlaying != oldPlaying) queueEvent(l -> l.onIsPlayingChanged(newPlaying));
        if (!newCommands.equals(oldCommands)) queueEvent(l -> l.onAvailableCommandsChanged(newCommands));
        sendEvents();
    }

    private interface Event {
        void sendTo(Listener listener);
    }

    private void queueEvent(Event event) {
        for (Listener listener : listeners) {
            pendingEvents.add(() -> event.sendTo(listener));
        }
    }

    private void sendEvents() {
        if (sendingEvents) return; // the outer call sends them
        sendingEvents = true;
        try {
            Runnable event;
            while ((event = pendingEvents.poll()) != null) event.run();
        } finally {
            sendingEvents = false;
        }
    }

    private void scheduleItemEnd() {
        handler.removeCallbacks(itemEnd);
        long duration = getDuration();
        if (isPlaying() && duration != C.TIME_UNSET) {
            handler.postDelayed(itemEnd, (long) (Math.max(0, duration - positionMs) / playbackParameters.speed));
        }
    }
}
