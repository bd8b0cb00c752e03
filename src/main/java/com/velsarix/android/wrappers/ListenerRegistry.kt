package com.velsarix.android.wrappers

//This class handles adding/removing/running listeners
internal abstract class ListenerRegistry() {
    companion object {
        //Convenience function to run a listener; returns true so removeAll drops a non-recurring listener
        internal fun runListener(l: VoidListener): Boolean {
            l.runnable()
            return !l.recurring
        }

    }

    val listeners = HashMap<String, ArrayList<VoidListener>>()

    // Adds a one-time listener for the named event
    fun on(name: String, runnable: () -> Unit) {
        listeners.getOrPut(name) { ArrayList() }.add(VoidListener(runnable))
    }

    internal fun removeAppMessagesLoadedListeners() {
        val appMessagesLoadedListeners = listeners["pn_iev_app_messages_loaded"] ?: return
        // Every listener runs now; removeAll drops those that are not recurring, keeping recurring
        // ones for the next event.
        appMessagesLoadedListeners.removeAll { ListenerRegistry.runListener(it) }
        // The key is removed when no listeners remain, so a later lookup returns early instead of
        // scanning an empty list.
        if(appMessagesLoadedListeners.isEmpty()) {
            listeners.remove("pn_iev_app_messages_loaded")
        } else {
            listeners["pn_iev_app_messages_loaded"] = appMessagesLoadedListeners
        }
    }

}
