/*
 * Writes credentials where the migrator reads them, as a JSON string reversed character by
 * character under "value" in PersistentState. It then checks that signInIfPossible passes the
 * recovered username and password to loginWithSubscriberData. The overriding subclass only
 * captures the dictionary and never calls completion, so only the handoff is tested.
 */
package com.altero.pugpigbolt.net.custom

import com.altero.pugpig.net.auth.PugpigAuthorisation
import com.altero.pugpig.util.Dictionary
import com.altero.pugpigbolt.App
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JFMPasswordMigratorTest {
    @Test
    fun signsInWithTheReversedStoredCredentials() {
        val dir = File(App.context.filesDir, "PersistentState").apply { mkdirs() }
        val credentials = JSONObject().put("username", "reader@example.com").put("password", "secret").toString()
        File(dir, "app-GlobalUserPreferences_Credentials").writeText(JSONObject().put("value", credentials.reversed()).toString())

        var sent: Dictionary? = null
        val auth = object : PugpigAuthorisation() {
            override fun loginWithSubscriberData(subscriberData: Dictionary, completion: PugpigAuthorisationLoginCompletionHandler) {
                sent = subscriberData
            }
        }
        JFMPasswordMigrator().signInIfPossible(auth)

        // The stored "username" key reaches the login dictionary under "email", and "password"
        // keeps its name.
        assertEquals("reader@example.com", sent!!.objectForKey("email"))
        assertEquals("secret", sent!!.objectForKey("password"))
    }
}
