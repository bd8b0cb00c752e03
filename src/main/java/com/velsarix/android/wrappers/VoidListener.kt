/*
 * No-argument callback; registries drop it after running unless recurring is set.
 */
package com.velsarix.android.wrappers

data class VoidListener(val runnable: () -> Unit, val recurring: Boolean = false);
