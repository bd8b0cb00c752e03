package com.altero.pugpigbolt.net.tokenmigrator

import com.altero.pugpig.net.auth.PugpigAuthorisation

/**
 * Carries a sign-in over from an earlier app: tokens stored under an old key, or stored
 * credentials used to sign in again.
 */
interface TokenMigrator {
    /** Moves a token stored under [oldKey] to where the current app keeps it. */
    fun migrateIfNeeded(oldKey: String)

    /** Signs in to [pugpigAuth] with the earlier app's credentials, when there are any. */
    fun signInIfPossible(pugpigAuth: PugpigAuthorisation)
}
