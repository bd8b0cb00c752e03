package com.altero.pugpigbolt.domain

/**
 * Who may see a story: PRIVATE only signed-in subscribers, MARKETING only those who are not,
 * NONE everyone.
 */
enum class Visibility {
    /**
     * PRIVATE and MARKETING exclude each other.
     */
    PRIVATE,
    MARKETING,
    /**
     * NONE places no restriction at all.
     */
    NONE,
}
