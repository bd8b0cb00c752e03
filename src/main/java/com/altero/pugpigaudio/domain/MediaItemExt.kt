package com.altero.pugpigaudio.domain

import androidx.media3.common.MediaItem
import com.altero.pugpigbolt.domain.Story

/**
 * What an audio track carries about itself, in its metadata extras: the story JSON ("story"),
 * the audio source ("audio_source") and type ("audio_type").
 */
private const val EXTRA_STORY = "story"
private const val EXTRA_AUDIO_SOURCE = "audio_source"
private const val EXTRA_AUDIO_TYPE = "audio_type"

/** The story the track belongs to, or null. */
val MediaItem.story: Story?
    get() = mediaMetadata.extras?.getString(EXTRA_STORY)?.let { Story(it) }

/** The track's length in whole seconds; -1 when unknown. */
val MediaItem.duration: Long
    get() = mediaMetadata.durationMs?.let { it / 1000 } ?: -1

val MediaItem.title: String
    get() = mediaMetadata.title?.toString() ?: ""

val MediaItem.audioSource: String?
    get() = mediaMetadata.extras?.getString(EXTRA_AUDIO_SOURCE)

val MediaItem.audioType: String?
    get() = mediaMetadata.extras?.getString(EXTRA_AUDIO_TYPE)
