/*
 * Callback that receives one value; registries drop it after running unless recurring is set.
 */
package com.velsarix.android.wrappers

data class ValueListener(val runnable: (Any?) -> Unit, val recurring: Boolean = false);
