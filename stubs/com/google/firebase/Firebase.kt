// Stand-in for com.google.firebase.Firebase and its Kotlin initialize extension (Firebase is not served).
package com.google.firebase

import android.content.Context

/** The receiver of the Kotlin Firebase extensions. */
object Firebase

/** Initialises the default FirebaseApp, as [FirebaseApp.initializeApp] does. */
fun Firebase.initialize(context: Context): FirebaseApp? = FirebaseApp.initializeApp(context)
