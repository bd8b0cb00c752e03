package com.velsarix.android

/** Stateless helper shared by settings managers; it holds nothing of its own yet. */
internal class SettingsHelper
