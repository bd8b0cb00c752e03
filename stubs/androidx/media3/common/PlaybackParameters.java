// Stand-in for androidx.media3.common.PlaybackParameters (media3 is not served): the playback speed a player plays at.
package androidx.media3.common;

public final class PlaybackParameters {
    public static final PlaybackParameters DEFAULT = new PlaybackParameters(1f);

    public final float speed;

    public PlaybackParameters(float speed) {
        if (speed <= 0) throw new IllegalArgumentException("speed must be positive");
        this.speed = speed;
    }
}
