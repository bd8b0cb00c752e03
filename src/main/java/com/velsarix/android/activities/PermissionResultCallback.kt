/*
 * Forwards each launcher result to handlePermissionResponse for the activity it was built with;
 * the result is true when the permission is granted.
 */
package com.velsarix.android.activities

import androidx.activity.result.ActivityResultCallback

internal class PermissionResultCallback(private val activity: PNPermissionActivity) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        PNPermissionActivity.handlePermissionResponse(activity, result)
    }
}
