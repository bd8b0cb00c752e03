package com.altero.pugpigbolt.net

/**
 * Tag used to label log lines from this file.
 */
private const val LOG_TAG = "NewDownloader"
