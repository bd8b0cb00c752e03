package com.altero.pugpig.util;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Delivers named notifications to registered observers. An observer names one of its methods
 * (private ones too), taking either no parameter or a Notification; the method is called on the
 * posting thread for every matching notification.
 */
public class NotificationCenter {

    private static final class Observation {
        final Object observer;
        final Method method;
        final String name;
        final Object object;

        Observation(Object observer, Method method, String name, Object object) {
            this.observer = observer;
            this.method = method;
            this.name = name;
            this.object = object;
        }
    }

    /**
     * Shared by every thread, so each access holds its lock. An observer stays referenced here
     * until removeObserver drops it.
     */
    private static final ArrayList<Observation> observations = new ArrayList<>();

    /**
     * @param name   the notification name, or null for all notifications
     * @param object only notifications posted by this object, or null for any sender
     */
    public static void addObserver(Object observer, String selector, String name, Object object) {
        // The method is looked up once, at registration, and reused for every matching post.
        Method method = Dispatch.method(observer.getClass(), selector, Notification.class, true);
        synchronized (observations) {
            observations.add(new Observation(observer, method, name, object));
        }
    }

    /**
     * Removes the observer's registrations for the name (all names if null) and sender (any
     * sender if null).
     */
    public static void removeObserver(Object observer, String name, Object object) {
        synchronized (observations) {
            // Observer and sender are compared by identity, so an equal but distinct object does
            // not match.
            observations.removeIf(o -> o.observer == observer
                    && (name == null || name.equals(o.name))
                    && (object == null || object == o.object));
        }
    }

    public static void postNotification(String name, Object object) {
        postNotification(name, object, null);
    }

    public static void postNotification(String name, Object object, Dictionary userInfo) {
        Notification notification = new Notification(name, object, userInfo);
        // Matches are copied under the lock and called outside it. An observer may therefore add
        // or remove observations while handling one. An observation removed during this post still
        // receives this notification.
        ArrayList<Observation> matching = new ArrayList<>();
        synchronized (observations) {
            for (Observation o : observations) {
                // A registration with a null name or sender matches any; the sender is compared by
                // identity.
                if ((o.name == null || o.name.equals(name)) && (o.object == null || o.object == object)) {
                    matching.add(o);
                }
            }
        }
        for (Observation o : matching) {
            // A method with no parameter is called without one; any other method gets the
            // notification.
            if (o.method.getParameterTypes().length == 0) {
                Dispatch.invokeMethod(o.method, o.observer);
            } else {
                Dispatch.invokeMethod(o.method, o.observer, notification);
            }
        }
    }
}
