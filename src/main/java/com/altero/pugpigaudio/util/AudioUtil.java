package com.altero.pugpigaudio.util;

import android.app.Activity;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppUtils;

import org.json.JSONObject;

/**
 * Audio requests coming from web content.
 */
public final class AudioUtil {
    private AudioUtil() {}

    /**
     * Plays the audio a web page asks for. Builds without audio (R.bool.enable_audio false) have
     * no player, so the request is only logged.
     */
    public static void handleAudioPayload(Activity activity, JSONObject payload) {
        if (!AppUtils.isAudioEnabled()) {
            App.getLog().i("AudioUtil: audio is disabled; ignoring %s", payload);
            return;
        }
        App.getLog().w("AudioUtil: no audio player in this build; ignoring %s", payload);
    }
}
