package com.altero.pugpigaudio.util;

import android.app.Activity;

import androidx.media3.common.MediaItem;

import com.altero.pugpigaudio.domain.MediaItemExtKt;
import com.altero.pugpigaudio.service.AudioServiceConnection;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppUtils;

import org.json.JSONObject;

/**
 * Audio requests coming from web content.
 */
public final class AudioUtil {
    private AudioUtil() {}

    /**
     * Puts the track a web page asks for (see MediaItemExtKt.mediaItemFromPayload) into the audio
     * queue. By default it goes to the front and plays now; "add_to_front": false appends it and
     * "play": false does not start it. Builds without audio (R.bool.enable_audio false) only log
     * the request.
     */
    public static void handleAudioPayload(Activity activity, JSONObject payload) {
        // Checked before anything else, so builds without audio never touch the queue.
        if (!AppUtils.isAudioEnabled()) {
            App.getLog().i("AudioUtil: audio is disabled; ignoring %s", payload);
            return;
        }
        MediaItem mediaItem = MediaItemExtKt.mediaItemFromPayload(payload);
        // A payload without a url is logged as a warning and goes no further. For both flags
        // below, a missing value counts as true.
        if (mediaItem == null) {
            App.getLog().w("AudioUtil: no audio url in %s", payload);
            return;
        }
        // The connection is kept by AudioServiceConnection's companion beyond this activity, so it
        // gets the application context.
        AudioServiceConnection.Companion.addMediaItem(activity.getApplicationContext(), mediaItem,
                payload.optBoolean("add_to_front", true), payload.optBoolean("play", true));
    }
}
