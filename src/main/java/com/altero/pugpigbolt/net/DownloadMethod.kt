package com.altero.pugpigbolt.net

/**
 * What started an edition download: the user, or the app on its own (e.g. a background refresh).
 */
enum class DownloadMethod {
	User,
	Automatic,
}
