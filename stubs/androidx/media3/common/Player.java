// Stand-in for androidx.media3.common.Player (media3 is not served): the playlist player calls, events and commands the app uses.
package androidx.media3.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED = 0;

    int MEDIA_ITEM_TRANSITION_REASON_AUTO = 1;
    int MEDIA_ITEM_TRANSITION_REASON_SEEK = 2;
    int MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED = 3;

    int COMMAND_PLAY_PAUSE = 1;
    int COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM = 5;
    int COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM = 6;
    int COMMAND_SEEK_TO_NEXT_MEDIA_ITEM = 8;
    int COMMAND_SEEK_TO_MEDIA_ITEM = 10;
    int COMMAND_CHANGE_MEDIA_ITEMS = 20;

    /** Player events. Every method has an empty default, so listeners override only what they need. */
    interface Listener {
        default void onTimelineChanged(@NonNull Timeline timeline, int reason) {}

        default void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {}

        default void onPlaybackStateChanged(int playbackState) {}

        default void onIsPlayingChanged(boolean isPlaying) {}

        default void onAvailableCommandsChanged(@NonNull Commands availableCommands) {}
    }

    /** An immutable set of COMMAND_* values. */
    final class Commands {
        private final int[] commands;

        /**
         * Duplicates are kept, so Commands(1, 1) does not equal Commands(1) here, unlike media3,
         * whose Commands is a set.
         */
        public Commands(int... commands) {
            int[] sorted = commands.clone();
            Arrays.sort(sorted);
            this.commands = sorted;
        }

        public boolean contains(int command) {
            return Arrays.binarySearch(commands, command) >= 0;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Commands && Arrays.equals(commands, ((Commands) other).commands);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(commands);
        }

        @Override
        public String toString() {
            return "Commands" + Arrays.toString(commands);
        }
    }

    void addListener(@NonNull Listener listener);

    void removeListener(@NonNull Listener listener);

    /** Ends the player; it takes no more commands. */
    void release();

    void play();

    void pause();

    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(int mediaItemIndex, long positionMs);

    /** Plays at this multiple of normal speed. */
    void setPlaybackSpeed(float speed);

    @NonNull
    PlaybackParameters getPlaybackParameters();

    int getPlaybackState();

    boolean isPlaying();

    @NonNull
    Commands getAvailableCommands();

    /** The length of the current item in milliseconds, or {@link C#TIME_UNSET} when unknown. */
    long getDuration();

    long getCurrentPosition();

    @NonNull
    Timeline getCurrentTimeline();

    int getCurrentMediaItemIndex();

    @Nullable
    MediaItem getCurrentMediaItem();

    int getMediaItemCount();

    @NonNull
    MediaItem getMediaItemAt(int index);

    void addMediaItem(int index, @NonNull MediaItem mediaItem);

    void addMediaItems(int index, @NonNull List<MediaItem> mediaItems);

    void moveMediaItem(int currentIndex, int newIndex);

    void removeMediaItem(int index);

    /** Removes the items from {@code fromIndex} up to, not including, {@code toIndex}. */
    void removeMediaItems(int fromIndex, int toIndex);
}
