/*
 * Reads saved sign-in credentials from files in the app's PersistentState directory at
 * construction and, if it finds them, logs in through PugpigAuthorisation. loadUsernamePassword
 * runs once in init. signInIfPossible does nothing unless a pair was found, and migrateIfNeeded
 * does nothing at all.
 */
package com.altero.pugpigbolt.net.custom

import com.altero.pugpig.net.auth.PugpigAuthorisation
import com.altero.pugpig.util.Dictionary
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.net.tokenmigrator.TokenMigrator
import com.altero.pugpigbolt.util.JSONUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class JFMPasswordMigrator : TokenMigrator {
  private var usernamePassword: Pair<String, String>? = null

  init {
    loadUsernamePassword()
  }

  private fun loadUsernamePassword() {
    // Find PersistentState files in filesDir
    val persistentStateEntries = File(App.context.filesDir, "PersistentState").listFiles() ?: run {
      App.log.i("JFMPasswordMigrator: No PersistentState found")
      return
    }

    for (entry in persistentStateEntries) {
      // Files are taken in listFiles order, which is unspecified. The first matching file with a
      // non-empty username and password wins, and unreadable or incomplete files are skipped.
      if (entry.name.endsWith("-GlobalUserPreferences_Credentials")) {
        val contents = try {
          entry.readText()
        } catch (e: FileNotFoundException) {
          App.log.w("JFMPasswordMigrator: File not found: %s", e)
          continue
        } catch (e: IOException) {
          App.log.w("JFMPasswordMigrator: Could not read file: %s", e)
          continue
        }

        val json = JSONUtils.parse(contents)
        val valueJsonStr = json.optString("value")
        // optString returns an empty string for a missing key, so an absent value is also skipped.
        if (valueJsonStr.isEmpty()) {
          App.log.w("JFMPasswordMigrator: No value found")
          continue
        }

        // The stored value is the credentials JSON written in reverse
        val reversedValueJsonStr = valueJsonStr.reversed()
        val credentialsJson = JSONUtils.parse(reversedValueJsonStr)

        val username = credentialsJson.optString("username")
        val password = credentialsJson.optString("password")
        if (username.isEmpty() || password.isEmpty()) {
          App.log.w("JFMPasswordMigrator: Username or password empty")
          continue
        }

        usernamePassword = Pair(username, password)
        return
      }
    }

    App.log.i("JFMPasswordMigrator: No username/password found")
  }

  override fun migrateIfNeeded(oldKey: String) {
    // Do nothing
  }

  override fun signInIfPossible(pugpigAuth: PugpigAuthorisation) {
    // A failed login is only logged and the stored pair is kept, so a later call tries again.
    val usernamePassword = usernamePassword ?: return
    val subscriberData = Dictionary().apply {
      // The stored username is sent under the email key.
      this.setObject(usernamePassword.first, "email")
      this.setObject(usernamePassword.second, "password")
    }

    pugpigAuth.loginWithSubscriberData(subscriberData) { error ->
      if (error != null) {
        App.log.w("JFMPasswordMigrator: Failed to login: %s", error)
      } else {
        App.log.i("JFMPasswordMigrator: Login successful")
      }
    }
  }
}
