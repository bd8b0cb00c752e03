package com.velsarix.android.models

import kotlinx.serialization.Serializable

/**
 * An item in a cart or purchase: the app's own item id and how many.
 */
@Serializable
data class PNECommItem(val id: String, val quantity: Int)
