package com.velsarix.android.liveactivities

/** The SDK's live-activity controller is the live-activity manager. */
internal typealias LiveActivityController = LiveActivityManager

/** What PushSDK holds its live-activity controller as. */
internal typealias LiveActivityControllerProtocol = LiveActivityRouter

/** Marks the object that routes live-activity payloads. */
internal interface LiveActivityRouter
