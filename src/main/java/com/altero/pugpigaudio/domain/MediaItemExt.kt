package com.altero.pugpigaudio.domain

import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.altero.pugpigbolt.domain.Story
import com.altero.pugpigbolt.util.JSONUtils
import org.json.JSONObject

/**
 * What an audio track carries about itself, in its metadata extras: the story JSON ("story"),
 * the audio source ("audio_source") and type ("audio_type").
 */
private const val EXTRA_STORY = "story"
/**
 * These names are both the payload's field names and the extras keys.
 */
private const val EXTRA_AUDIO_SOURCE = "audio_source"
private const val EXTRA_AUDIO_TYPE = "audio_type"

/** The story the track belongs to, or null. */
val MediaItem.story: Story?
    get() = mediaMetadata.extras?.getString(EXTRA_STORY)?.let { Story(it) }

/** The track's length in whole seconds; -1 when unknown. */
val MediaItem.duration: Long
    get() = mediaMetadata.durationMs?.let { it / 1000 } ?: -1

/**
 * Empty, never null, when the track has no title.
 */
val MediaItem.title: String
    get() = mediaMetadata.title?.toString() ?: ""

val MediaItem.audioSource: String?
    get() = mediaMetadata.extras?.getString(EXTRA_AUDIO_SOURCE)

val MediaItem.audioType: String?
    get() = mediaMetadata.extras?.getString(EXTRA_AUDIO_TYPE)

/**
 * The track a web page's audio payload describes: "url" (required), "id" (default: the url),
 * "title", "duration" in seconds, "story" (the story's feed JSON), "audio_source" and "audio_type".
 * Null when the payload has no url.
 */
fun mediaItemFromPayload(payload: JSONObject): MediaItem? {
    val url = JSONUtils.string(payload, "url")
    // An empty url gives no item at all.
    if (url.isEmpty()) return null
    val extras = Bundle()
    // The story is kept as JSON text, since a Bundle holds strings; MediaItem.story rebuilds it
    // with Story(String).
    payload.optJSONObject(EXTRA_STORY)?.let { extras.putString(EXTRA_STORY, it.toString()) }
    JSONUtils.string(payload, EXTRA_AUDIO_SOURCE, null)?.let { extras.putString(EXTRA_AUDIO_SOURCE, it) }
    JSONUtils.string(payload, EXTRA_AUDIO_TYPE, null)?.let { extras.putString(EXTRA_AUDIO_TYPE, it) }
    // A missing duration reads as -1. Seconds become milliseconds, e.g. 90 gives 90000; a negative
    // value leaves the duration unset, and MediaItem.duration then reports -1.
    val seconds = JSONUtils.longinteger(payload, "duration", -1)
    val metadata = MediaMetadata.Builder()
        .setTitle(JSONUtils.string(payload, "title", null))
        .setDurationMs(if (seconds >= 0) seconds * 1000 else null)
        .setExtras(extras)
        .build()
    // The media id defaults to the url, so two payloads with the same url and no "id" share an id.
    return MediaItem.Builder()
        .setMediaId(JSONUtils.string(payload, "id", url))
        .setUri(url)
        .setMediaMetadata(metadata)
        .build()
}
