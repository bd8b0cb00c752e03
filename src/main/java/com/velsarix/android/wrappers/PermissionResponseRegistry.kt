package com.velsarix.android.wrappers

//This class handles adding/removing/running listeners
internal class PermissionResponseRegistry() {
    companion object {
        //Convenience function to run a listener; returns true so removeAll drops a non-recurring listener
        internal fun invokeValueListener(value: Any?, l: ValueListener): Boolean {
            l.runnable(value)
            return !l.recurring
        }
    }

    val listeners = HashMap<String, ArrayList<ValueListener>>()

    // Adds a one-time listener that receives the permission outcome, null when it is unknown
    fun addPermissionsResponseListener(name: String, listener: (Boolean?) -> Unit) {
        listeners.getOrPut(name) { ArrayList() }.add(ValueListener({ listener(it as Boolean?) }))
    }

    internal fun removePermissionsResponseListeners(enabled: Boolean?) {
        val permissionsResponseListeners = listeners["pn_iev_permissions_response"] ?: return
        // Each listener receives enabled, possibly null; only recurring listeners survive this
        // pass.
        permissionsResponseListeners.removeAll { PermissionResponseRegistry.invokeValueListener(enabled, it) }
        // An emptied list is dropped so the key exists only while listeners are waiting.
        if(permissionsResponseListeners.isEmpty()) {
            listeners.remove("pn_iev_permissions_response")
        } else {
            listeners["pn_iev_permissions_response"] = permissionsResponseListeners
        }
    }



}
