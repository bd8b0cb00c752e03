// Stand-in for androidx.media3.common.Timeline (media3 is not served): an immutable snapshot of a playlist, one window per item.
package androidx.media3.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Timelines compare by identity here; media3 timelines compare by content.
 */
public class Timeline {
    public static final Timeline EMPTY = new Timeline(Collections.emptyList());

    private final List<MediaItem> windows;

    public Timeline(List<MediaItem> mediaItems) {
        windows = Collections.unmodifiableList(new ArrayList<>(mediaItems));
    }

    public final int getWindowCount() {
        return windows.size();
    }
}
