package com.altero.pugpigbolt.net

import java.util.Date

/**
 * Whole seconds from b to a, i.e. a minus b: positive when a is later than b.
 */
fun timeIntervalSince(a: Date, b: Date): Long = (a.time - b.time) / 1000
