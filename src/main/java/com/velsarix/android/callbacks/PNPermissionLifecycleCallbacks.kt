/*
 * Hooks for push registration results and for permission responses and status changes. All four
 * methods default to empty bodies, so implementers override only the events they care about.
 */
package com.velsarix.android.callbacks

import com.velsarix.android.enums.PNPermissionResponse

public interface PNPermissionLifecycleCallbacks {

     public fun onPushSDKDidFailToRegisterForRemoteNotificationsWithError(error: Throwable) { }

     public fun onPushSDKDidRegisterForRemoteNotificationsWithDeviceToken(token: String) { }

     public fun onPushSDKDidReceivePermissionResponse(response: PNPermissionResponse) { }

     public fun onPushSDKDidReceivePermissionStatusChange(permissions: PNPermissionResponse) { }
}
