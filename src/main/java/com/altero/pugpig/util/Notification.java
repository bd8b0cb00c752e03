package com.altero.pugpig.util;

/**
 * A notification delivered by NotificationCenter: its name, the object that posted it and an
 * optional dictionary of details.
 */
public class Notification {

    private final String name;
    private final Object object;
    /**
     * Null when the poster gave no details; postNotification(name, object) always passes null
     * here.
     */
    private final Dictionary userInfo;

    public Notification(String name, Object object, Dictionary userInfo) {
        this.name = name;
        this.object = object;
        this.userInfo = userInfo;
    }

    public String name() {
        return name;
    }

    public Object object() {
        return object;
    }

    public Dictionary userInfo() {
        return userInfo;
    }
}
