// Stand-in for the session service side of androidx.media3 (media3 is not served): one in-process playlist player per
// session token, shared by every MediaBrowser connected to it. It keeps a playlist, a current item, a playback clock
// and moves to the next item when an item with a known duration ends.
package androidx.media3.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class LocalSessionPlayer {

    /** The sessions of each application (a new application, as in a new test, starts with none), by service. */
    private static final Map<Context, Map<String, LocalSessionPlayer>> SESSIONS = new WeakHashMap<>();

    /** One playlist entry; a MediaItem may be queued more than once, each entry is distinct. */
    private static final class Entry {
        final MediaItem mediaItem;

        Entry(MediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }
    }

    private final Map<String, LocalSessionPlayer> siblings;
    private final String key;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MediaBrowser> browsers = new ArrayList<>();
    private final List<Entry> entries = new ArrayList<>();
    private final Runnable itemEnd = this::onItemEnded;
    private Timeline timeline = Timeline.EMPTY;
    private int currentIndex;
    private boolean playWhenReady;
    private boolean ended;
    private long positionMs;
    private long positionSetAtMs;

    private LocalSessionPlayer(Map<String, LocalSessionPlayer> siblings, String key) {
        this.siblings = siblings;
        this.key = key;
    }

    static LocalSessionPlayer connect(SessionToken token, MediaBrowser browser) {
        Map<String, LocalSessionPlayer> sessions = SESSIONS.get(token.applicationContext());
        if (sessions == null) {
            sessions = new HashMap<>();
            SESSIONS.put(token.applicationContext(), sessions);
        }
        LocalSessionPlayer session = sessions.get(token.key());
        if (session == null) {
            session = new LocalSessionPlayer(sessions, token.key());
            sessions.put(token.key(), session);
        }
        session.browsers.add(browser);
        return session;
    }

    /** Like a session service, the session ends once no browser is connected and nothing plays. */
    void disconnect(MediaBrowser browser) {
        browsers.remove(browser);
        if (browsers.isEmpty() && !isPlaying()) {
            handler.removeCallbacks(itemEnd);
            siblings.remove(key);
        }
    }

    // ---- state ----

    int getPlaybackState() {
        if (entries.isEmpty()) return Player.STATE_IDLE;
        return ended ? Player.STATE_ENDED : Player.STATE_READY;
    }

    boolean isPlaying() {
        return playWhenReady && getPlaybackState() == Player.STATE_READY;
    }

    Timeline getCurrentTimeline() {
        return timeline;
    }

    int getCurrentMediaItemIndex() {
        return currentIndex;
    }

    MediaItem getCurrentMediaItem() {
        Entry entry = currentEntry();
        return entry == null ? null : entry.mediaItem;
    }

    int getMediaItemCount() {
        return entries.size();
    }

    MediaItem getMediaItemAt(int index) {
        return entries.get(index).mediaItem;
    }

    long getDuration() {
        Entry entry = currentEntry();
        Long durationMs = entry == null ? null : entry.mediaItem.mediaMetadata.durationMs;
        return durationMs == null ? C.TIME_UNSET : durationMs;
    }

    long getCurrentPosition() {
        long position = positionMs;
        if (isPlaying()) {
            position += SystemClock.elapsedRealtime() - positionSetAtMs;
        }
        long duration = getDuration();
        return duration == C.TIME_UNSET ? position : Math.min(position, duration);
    }

    Player.Commands getAvailableCommands() {
        List<Integer> commands = new ArrayList<>();
        commands.add(Player.COMMAND_PLAY_PAUSE);
        commands.add(Player.COMMAND_SEEK_TO_MEDIA_ITEM);
        commands.add(Player.COMMAND_CHANGE_MEDIA_ITEMS);
        if (!entries.isEmpty()) commands.add(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM);
        if (currentIndex > 0) commands.add(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM);
        if (currentIndex < entries.size() - 1) commands.add(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM);
        int[] values = new int[commands.size()];
        for (int i = 0; i < values.length; i++) values[i] = commands.get(i);
        return new Player.Commands(values);
    }

    // ---- commands ----

    void setPlayWhenReady(boolean playWhenReady) {
        change(Player.MEDIA_ITEM_TRANSITION_REASON_SEEK, () -> this.playWhenReady = playWhenReady);
    }

    void seekTo(int mediaItemIndex, long positionMs) {
        if (mediaItemIndex < 0) throw new IllegalArgumentException("mediaItemIndex < 0");
        // A seek beyond the playlist is ignored, as by a session player.
        if (mediaItemIndex >= entries.size()) return;
        change(Player.MEDIA_ITEM_TRANSITION_REASON_SEEK, () -> {
            currentIndex = mediaItemIndex;
            this.positionMs = Math.max(0, positionMs);
            ended = false;
        });
    }

    void addMediaItems(int index, List<MediaItem> mediaItems) {
        if (index < 0) throw new IllegalArgumentException("index < 0");
        if (mediaItems.isEmpty()) return;
        change(Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED, () -> {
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

    void moveMediaItem(int currentIndex, int newIndex) {
        if (currentIndex < 0 || newIndex < 0) throw new IllegalArgumentException("index < 0");
        if (currentIndex >= entries.size()) return;
        change(Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED, () -> {
            Entry current = currentEntry();
            Entry moved = entries.remove(currentIndex);
            entries.add(Math.min(newIndex, entries.size()), moved);
            this.currentIndex = entries.indexOf(current);
            timeline = newTimeline();
        });
    }

    void removeMediaItems(int fromIndex, int toIndex) {
        if (fromIndex < 0 || toIndex < fromIndex) throw new IllegalArgumentException("bad range");
        int to = Math.min(toIndex, entries.size());
        if (fromIndex >= to) return;
        change(Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED, () -> {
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
        change(Player.MEDIA_ITEM_TRANSITION_REASON_AUTO, () -> {
            if (currentIndex < entries.size() - 1) {
                currentIndex++;
                positionMs = 0;
            } else {
                positionMs = getDuration();
                ended = true;
            }
        });
    }

    /** Applies a change, then tells every connected browser what it changed, in the order a player reports. */
    private void change(int transitionReason, Runnable mutation) {
        Timeline oldTimeline = timeline;
        Entry oldEntry = currentEntry();
        int oldState = getPlaybackState();
        boolean oldPlaying = isPlaying();
        Player.Commands oldCommands = getAvailableCommands();

        positionMs = getCurrentPosition();
        positionSetAtMs = SystemClock.elapsedRealtime();
        mutation.run();
        scheduleItemEnd();

        Entry newEntry = currentEntry();
        int newState = getPlaybackState();
        boolean newPlaying = isPlaying();
        Player.Commands newCommands = getAvailableCommands();
        for (MediaBrowser browser : new ArrayList<>(browsers)) {
            for (Player.Listener listener : browser.listeners()) {
                if (timeline != oldTimeline) {
                    listener.onTimelineChanged(timeline, Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED);
                }
                if (newEntry != oldEntry) {
                    listener.onMediaItemTransition(newEntry == null ? null : newEntry.mediaItem, transitionReason);
                }
                if (newState != oldState) listener.onPlaybackStateChanged(newState);
                if (newPlaying != oldPlaying) listener.onIsPlayingChanged(newPlaying);
                if (!newCommands.equals(oldCommands)) listener.onAvailableCommandsChanged(newCommands);
            }
        }
    }

    private void scheduleItemEnd() {
        handler.removeCallbacks(itemEnd);
        long duration = getDuration();
        if (isPlaying() && duration != C.TIME_UNSET) {
            handler.postDelayed(itemEnd, Math.max(0, duration - positionMs));
        }
    }
}
