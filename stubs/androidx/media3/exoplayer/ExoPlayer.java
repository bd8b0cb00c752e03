// Stand-in for androidx.media3.exoplayer.ExoPlayer (media3 is not served): the player a playback service builds; the
// one built here keeps the playlist and play/pause state without decoding audio (see LocalExoPlayer).
package androidx.media3.exoplayer;

import android.content.Context;

import androidx.media3.common.Player;

public interface ExoPlayer extends Player {

    final class Builder {
        private boolean built;

        public Builder(Context context) {
            if (context == null) throw new NullPointerException("context");
        }

        public ExoPlayer build() {
            if (built) throw new IllegalStateException("build() was already called");
            built = true;
            return new LocalExoPlayer();
        }
    }
}
