package com.velsarix.android.badge.launchers

/** The fallback: the plain badge broadcast, for any launcher that listens to it. */
internal class DefaultLauncher : BroadcastLauncher()
