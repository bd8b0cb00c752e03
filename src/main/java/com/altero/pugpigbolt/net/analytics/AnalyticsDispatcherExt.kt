/*
 * Turns a JSON event into an analytics event. It picks the name, category and parameter with
 * fallbacks, takes feed and story details from the event or from the given story, and passes
 * everything to sendEvent. An event with neither name nor type is dropped.
 */
package com.altero.pugpigbolt.net.analytics

import com.altero.pugpigbolt.domain.Story
import org.json.JSONException
import org.json.JSONObject

fun AnalyticsDispatcher.trackSendJSONAnalyticsEvent(event: JSONObject,
                                                    story: Story?,
                                                    tabGroup: String?,
                                                    filterGroup: String?) {
    val eventType = event.optString("name").ifEmpty {
        event.optString("type")
    }
    if (eventType.isEmpty()) {
        return
    }
    val category = event.optString("category").ifEmpty {
        this.screenCategory()
    }
    val param = event.optString("param")
    val paramName = event.optString("paramName").ifEmpty { "param" }

    var index: Int? = null
    try {
        // getInt throws when index is missing or not a number, which leaves index null.
        index = event.getInt("index")
    } catch (e: JSONException) {
        // index is optional
    }

    val storyEntry = event.optJSONObject("storyEntry") ?: event.optJSONObject("story")
    val storyEntryStory = storyEntry?.let { Story(it) }

    val storyEntryFeedID = storyEntryStory?.feedId
    val passedFeedId = story?.feedId

    // An explicit feedid wins, then the event's story entry, then the story passed in.
    val feedId = when {
        event.optString("feedid").isNotEmpty() -> event.optString("feedid")
        !storyEntryFeedID.isNullOrEmpty() -> storyEntryFeedID
        !passedFeedId.isNullOrEmpty() -> passedFeedId
        else -> null
    }

    val customDimensions = AnalyticsDispatcher.dimensionsFromJSONObject(event.optJSONObject("dimensions"))
    val dimensions = eventDimensions(
        null, feedId, storyEntryStory, index,
        customDimensions,
        tabGroup, filterGroup)

    // With a custom paramName, param is not copied into dimensions. For example,
    // {"type":"share","param":"x"} yields dimensions["param"] = "x".
    if (paramName == "param" && param.isNotEmpty()) {
        dimensions["param"] = param
    }
    this.sendEvent(eventType, category, paramName, dimensions)
}
