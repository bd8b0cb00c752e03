/*
 * Checks the kotlinx.serialization forms of the SDK's models through JsonConfig.json: the tracked
 * event round trip and hash, rejection of malformed config and action payloads, OrTrigger
 * matching, and reading a live activity from push data.
 */
package com.velsarix.android.models

import com.velsarix.android.enums.PNTrackedEventAction
import com.velsarix.android.extensions.toJsonElement
import com.velsarix.android.util.JsonConfig
import kotlinx.serialization.SerializationException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ModelJsonTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun trackedEventQueueRoundTripsAndRepeatsHashAlike() {
        val event = PNTrackedEvent.create(context, PNTrackedEventAction.TOKEN_RECEIVED)
        // The data mixes a string, a number and a null in one list, so the round trip must keep
        // element types and nulls.
        event.data = hashMapOf("tags" to listOf("a", 1, null).toJsonElement(), "n" to 2.toJsonElement())
        event.sendAttemptCount = 3

        // The event is encoded inside a one-element array, so element 0 of the parsed text is its
        // object, which must equal the form toJsonElement builds.
        val stored = JsonConfig.json.encodeToString(arrayOf(event))
        val wire = JsonConfig.json.parseToJsonElement(stored).jsonArray[0].jsonObject
        assertEquals(wire, event.toJsonElement())
        // TOKEN_RECEIVED is written as the action text "subscribed", and app_identifier holds the
        // context's package name.
        assertEquals(JsonPrimitive("subscribed"), wire["action"])
        assertEquals(JsonPrimitive(context.packageName), wire["app_identifier"])

        val read = JsonConfig.json.decodeFromString<Array<PNTrackedEvent>>(stored).single()
        assertEquals(event.eventId, read.eventId)
        assertEquals(event.createdAt, read.createdAt)
        assertEquals(3, read.sendAttemptCount)
        assertEquals(event.data, read.data)
        // The hash survives the round trip; the repeat below shows that a fresh id and time leave
        // it unchanged.
        assertEquals(event.hashCode(), read.hashCode())
        assertThrows(SerializationException::class.java) {
            // An action text that no enum value carries makes decoding throw rather than fall
            // back.
            JsonConfig.json.decodeFromString<Array<PNTrackedEvent>>(stored.replace("\"subscribed\"", "\"no_such_event\""))
        }

        // A second event with the same content differs only in id and time: it hashes alike.
        val repeat = PNTrackedEvent.create(context, PNTrackedEventAction.TOKEN_RECEIVED)
        repeat.data = HashMap(event.data)
        assertEquals(event.hashCode(), repeat.hashCode())
    }

    @Test
    fun malformedPayloadsAreRejected() {
        val config = """{"app_id":7,"name":"News","app_key":"k","flags":[],"fetchedAt":"2024-05-01T10:00:00Z",
            "channels":[{"id":"c","name":"C","is_default":true}]}"""
        val read = JsonConfig.json.decodeFromString(PNApplicationConfig.serializer(), config)
        // The channel marked is_default is the one defaultNotificationChannel returns, its id read
        // as identifier.
        assertEquals("c", read.defaultNotificationChannel?.identifier)
        assertTrue(read.isStale)

        // No app_key, a string where a number belongs, an unknown action type, a broken document.
        val bad = listOf(
            """{"app_id":7,"name":"News","flags":[]}""",
            """{"app_id":"seven","name":"News","app_key":"k","flags":[]}""",
            """{"app_id":7,"name":"News","app_key":"k","flags":[],"fetchedAt":"yesterday"}""",
            """{"app_id":7,"name":"News","app_key":"k","flags":[""",
        )
        for (body in bad) {
            // Passing body as the message names whichever case fails to throw.
            assertThrows(body, SerializationException::class.java) {
                JsonConfig.json.decodeFromString(PNApplicationConfig.serializer(), body)
            }
        }
        assertThrows(SerializationException::class.java) {
            // The action type "share" is not accepted, so decoding the list throws.
            JsonConfig.json.decodeFromString<List<PNNotificationAction>>("""[{"id":"a","title":"A","type":"share"}]""")
        }
    }

    @Test
    fun anInAppMessageTriggerMatchesAnyOfItsGroups() {
        val trigger = JsonConfig.json.decodeFromString<OrTrigger>(
            """{"or":[{"article_reads":{"gte":"3"}},{"videos_watched":{"gte":"1"}}]}"""
        )
        // Values arrive as text: "2" meets the second group's gte "1", so the or holds with no
        // article_reads value given, while "0" meets neither group.
        assertTrue(trigger.matches("videos_watched", "2"))
        assertFalse(trigger.matches("videos_watched", "0"))
    }

    @Test
    fun liveActivityReadsItsContentStateAndNeedsAnId() {
        val data = JsonConfig.json.decodeFromString<Map<String, JsonElement>>(
            """{"activity_id":"a1","la_event":"update","la_handler":"score",
                "la_content_state":{"home":3,"team":"Bulls","live":true},"la_dismissal_date":1700000000}"""
        )
        val activity = PNLiveActivity.fromData(data)!!
        assertEquals(PNLiveActivityType.UPDATE, activity.event)
        assertEquals(3, activity.contentState.getInt("home"))
        assertEquals("Bulls", activity.contentState.getString("team"))
        assertEquals(true, activity.contentState.getBoolean("live"))
        // la_dismissal_date is in seconds: 1700000000 comes back as 1700000000000 milliseconds.
        assertEquals(1_700_000_000_000L, activity.dismissalDate?.time)
        // The data names no channel, so the channel id is pn_la_default_channel.
        assertEquals("pn_la_default_channel", activity.channelId)

        // Without activity_id, fromData gives null instead of an activity.
        assertNull(PNLiveActivity.fromData(data - "activity_id"))
    }
}
