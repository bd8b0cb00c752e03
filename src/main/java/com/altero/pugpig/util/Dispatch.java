/*
 * Runs methods looked up by name through reflection, either after a delay on the calling thread's
 * queue or on the main thread, and lets callers cancel calls still pending. The perform methods
 * resolve the method with the cached lookup, wrap it in an Invocation, then record it and post its
 * runnable under the invocations lock. The runnable calls the method and then removes its own
 * record, and the cancel methods remove both the posted runnable and the record. Queues are a
 * per-thread handler, one lazily made main-thread handler and one lazily started background
 * thread.
 */
package com.altero.pugpig.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class encapsulated reflection calls.  It has a set of utility methods
 * for running Invocations on the UI and Background threads.
 */
public class Dispatch
{
    /**
     * One pending call: its target, resolved method and optional single argument, plus the
     * runnable that is actually posted, whose identity is what removeCallbacks matches on.
     */
    private static class Invocation
    {
        public final Object   target;
        public final Method   selector;
        public final Object   object;
        public final Runnable runnable;

        Invocation(Object i_target, Method i_selector, Object i_object)
        {
            target   = i_target;
            selector = i_selector;
            object   = i_object;
            runnable = new Runnable() 
            {
                public void run()
                {
                    try
                    {
                        // Only zero- and one-parameter methods are called; for any other count
                        // nothing is invoked, yet the record is still removed.
                        int num_args = selector.getParameterTypes().length;
                        if (num_args == 0)
                            invokeMethod(selector, target);
                        else if (num_args == 1)
                            invokeMethod(selector, target, object);
                    }
                    finally
                    {
                        // Runs even when the call throws, so a failing call does not leave its
                        // record in the list.
                        synchronized (invocations)
                        {
                            invocations.remove(Invocation.this);
                        }
                    }
                }
            };
        }
    }

    /**
     * Every posted Invocation not yet run or cancelled; adds and removes are synchronized on this
     * list.
     */
    private static final ArrayList<Invocation> invocations = new ArrayList<Invocation>();
    /**
     * Every access is locked on the map itself.
     */
    private static HashMap<String, Method> cachedMethods = new HashMap<String, Method>();

    /**
     * One Handler per non-main thread, created on demand by currentQueue.
     */
    private static final ThreadLocal<Handler> threadQueue = new ThreadLocal<Handler>();

    /**
     * Created lazily under mainQueueLock and then shared by all callers.
     */
    private static Handler mainQueue = null;
    private static final Object mainQueueLock = new Object();

    private static Handler globalQueue = null;
    private static final Object globalQueueLock = new Object();


    public static void cancelPreviousPerformRequest(Object target)
    {
        Handler queue = currentQueue();

        // Iterates over a copy so records can be removed from the live list inside the loop; the
        // target is matched by reference.
        @SuppressWarnings("unchecked")
        ArrayList<Invocation> invocs = (ArrayList<Invocation>)invocations.clone();
        for (int i=0; i<invocs.size(); i++)
        {
            Invocation invoc = invocs.get(i);
            if (invoc.target == target)
            {
                synchronized (invocations)
                {
                    // removeCallbacks only acts on messages posted through this same handler, that
                    // is from this thread, or through mainQueue when on the main thread, while the
                    // record is dropped from the list in any case.
                    queue.removeCallbacks(invoc.runnable);
                    invocations.remove(invoc);
                }
            }
        }
    }

    public static void cancelPreviousPerformRequestsWithSelector(Object target, String aSelector, Object argument)
    {
        Handler queue = currentQueue();

        @SuppressWarnings("unchecked")
        ArrayList<Invocation> invocs = (ArrayList<Invocation>)invocations.clone();
        for (int i=0; i<invocs.size(); i++)
        {
            Invocation invoc = invocs.get(i);
            // All three must match: the same target object, the same method name, and the very
            // same argument reference or both null, so an equal but distinct String argument does
            // not match.
            if (invoc.target == target &&
                invoc.selector.getName().equals(aSelector) &&
                invoc.object == argument)
            {
                synchronized (invocations)
                {
                    queue.removeCallbacks(invoc.runnable);
                    invocations.remove(invoc);
                }
            }
        }
    }

    /// Returns current message queue
    /// if main thread -> main queue
    /// else       -> anonymous queue from current thread
    public static Handler currentQueue()
    {
        // The main thread gets the shared mainQueue; any other thread gets a Handler cached in
        // threadQueue, rebuilt when its looper differs from the thread's current one.
        Looper looper = Looper.myLooper();
        if (looper == Looper.getMainLooper())
            return mainQueue();
        else
        {
            Handler queue = threadQueue.get();
            if (queue == null || queue.getLooper() != looper)
            {
                queue = new Handler(looper);
                threadQueue.set(queue);
            }
            return queue;
        }
    }

    /**
     * Builds a readable signature for error messages, e.g. describeMethod(String.class, "indexOf",
     * String.class, int.class) gives java.lang.String.indexOf(java.lang.String, int); null
     * paramTypes gives empty parentheses.
     */
    public static String describeMethod(Class<?> cls, 
                                        String method,
                                        Class<?>... paramTypes)
    {
        StringBuilder sb = new StringBuilder();
        if (paramTypes != null)
        {
            for (int i=0; i<paramTypes.length; i++)
            {
                if (i != 0)
                    sb.append(", ");
                sb.append(paramTypes[i].getName());
            }
        }

        return String.format("%s.%s(%s)", cls.getName(), method, sb);
    }

    /**
     * Starts one HandlerThread on the first call and returns the same Handler on every later call;
     * the thread is never quit here.
     */
    public static Handler globalQueue(int dummy)
    {
        synchronized (globalQueueLock)
        {
            if (globalQueue == null)
            {
                HandlerThread thread = new HandlerThread("GlobalConcurrentThread");
                thread.start();
                globalQueue = new Handler(thread.getLooper());
            }
            return globalQueue;
        }
    }

    /**
     * A RuntimeException thrown by the method reaches the caller unchanged, a checked exception or
     * Error is wrapped in UndeclaredThrowableException, and IllegalAccessException becomes Error.
     */
    public static Object invokeMethod(Method method, Object target, Object ... args)
    {
        try
        {
            return method.invoke(target, args);
        }
        catch (IllegalAccessException ex)
        {
            throw new Error(ex);
        }
        catch (InvocationTargetException ex)
        {
            Throwable cause = ex.getTargetException();
            if (cause instanceof RuntimeException)
                throw (RuntimeException)cause;
            throw new UndeclaredThrowableException(cause);
        }
    }

    public static Handler mainQueue()
    {
        synchronized (mainQueueLock)
        {
            if (mainQueue == null)
                mainQueue = new Handler(Looper.getMainLooper());
            return mainQueue;
        }
    }

    /**
     * Finds a method taking no parameter or one parameter compatible with type, searching klass
     * then each superclass and stopping at the first class that yields a result, so subclass
     * declarations win. Results are cached under a key of class, name, type and flag, e.g.
     * "java.lang.Stringtrim#false" for String, trim and no type; NoSuchMethodError is thrown when
     * nothing fits.
     */
    public static Method method(Class<?> klass,
                                String method,
                                Class<?> type,
                                boolean matchPartial)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(klass.getCanonicalName());
        sb.append(method);
        sb.append(type == null ? "#" : type.getCanonicalName());
        sb.append(matchPartial);

        String key = sb.toString();

        Method result = null;
        synchronized (cachedMethods)
        {
            if ((result = cachedMethods.get(key)) != null)
                return result;
        }

        Class<?> searchClass = klass;
        boolean matchedFirst = false;
        while (result == null && searchClass != null)
        {
            for (Method bmethod : searchClass.getDeclaredMethods())
            {
                if (bmethod.getName().equals(method))
                {
                    Class<?>[] paramTypes = bmethod.getParameterTypes();
                    int  num_args = paramTypes.length;

                    // With no type a zero-parameter method wins at once; with a type it is only a
                    // fallback when matchPartial is set and no one-parameter candidate has been
                    // taken, and a later one-parameter match in the same class still replaces it.
                    if (num_args == 0)
                    {
                        if (type == null)
                        {
                            result = bmethod;
                            break;
                        }
                        else if (matchPartial && !matchedFirst)
                            result = bmethod;
                    }

                    if (num_args == 1)
                    {
                        Class<?> ptype = paramTypes[0];
                        
                        // An exact parameter type ends the search immediately.
                        if (ptype == type)
                        {
                            result = bmethod;
                            break;
                        }

                        // With no type any one-parameter method qualifies; with a type, a
                        // parameter that is a supertype of it does, e.g. Object for String, but an
                        // int parameter never matches the boxed Integer class that the callers
                        // pass.
                        if (type == null || ptype.isAssignableFrom(type))
                        {
                            // A second assignable candidate makes the match ambiguous
                            if (matchedFirst)
                            {
                                throw new NoSuchMethodError(describeMethod(klass, method, type));
                            }

                            result = bmethod;
                            matchedFirst = true;
                        }
                    }
                }
            }
            // The superclass is only searched while nothing was found, and getDeclaredMethods
            // includes private methods at each level.
            searchClass = searchClass.getSuperclass();
        }

        if (result == null)
            throw new NoSuchMethodError(describeMethod(klass, method, type));

        // Accessibility is set before caching, so a cached private method can be invoked directly.
        result.setAccessible(true);

        synchronized (cachedMethods)
        {
            // The whole cache is dropped once it passes 256 entries instead of evicting single
            // keys; because the search runs outside the lock, two threads may resolve the same key
            // at once, and the later put simply stores the same method again.
            if (cachedMethods.size() > 256)
                cachedMethods.clear();

            cachedMethods.put(key, result);
        }
        return result;
    }

    /**
     * Uncached lookup for any number of parameters: a method matches when its parameter count
     * equals paramTypes and each declared type equals or is a supertype of the given one; null
     * paramTypes means no parameters, and the first match in getDeclaredMethods order, which is
     * unspecified, is returned.
     */
    public static Method method(Class<?> klass,
                                String method,
                                Class<?>... paramTypes)
    {
        int  num_args = paramTypes == null ? 0 : paramTypes.length;
        Method result = null;

        Class<?> searchClass = klass;
        while (result == null && searchClass != null)
        {
            for (Method bmethod : searchClass.getDeclaredMethods())
            {
                if (bmethod.getName().equals(method))
                {
                    Class<?>[] candidateTypes = bmethod.getParameterTypes();
                    if (candidateTypes.length == num_args)
                    {
                        boolean match = true;
                        for (int i=0; i<num_args && match; i++)
                        {
                            match = (candidateTypes[i] == paramTypes[i] ||
                                     candidateTypes[i].isAssignableFrom(paramTypes[i]));
                        }
                        if (match)
                        {
                            result = bmethod;
                            break;
                        }
                    }
                }
            }
            searchClass = searchClass.getSuperclass();
        }

        if (result == null)
            throw new NoSuchMethodError(describeMethod(klass, method, paramTypes));

        result.setAccessible(true);
        return result;
    }

    public static void performSelectorAfterDelay(Object      target,
                                                 String      aSelector,
                                                 Object      argument,
                                                 double      delay)
    {
        // A null argument looks up with a null type, which prefers a zero-parameter method;
        // resolving now means a bad name throws here rather than when the delay expires.
        Class<?> argclass = argument == null ? null : argument.getClass();
        Method        method   = method(target.getClass(), aSelector, argclass, false);
        Invocation    invoc    = new Invocation(target, method, argument);
        Handler       queue    = currentQueue();

        // Recording and posting under one lock means the runnable, whose removal takes the same
        // lock, can never try to remove its record before it was added.
        synchronized (invocations)
        {
            invocations.add(invoc);
            // delay is in seconds and truncated to whole milliseconds, e.g. 10.0 becomes 10000 and
            // 0.0004 becomes 0, which still runs later rather than inside this call.
            queue.postDelayed(invoc.runnable, (int)(delay * 1000.0));
        }
    }

    /// Call a selector on the UI thread
    public static void performSelectorOnMainThread(Object target, String aSelector, Object argument)
    {
        // Always posts, even when already on the main thread, so the method runs after the current
        // task rather than inside this call.
        Class<?> argclass = argument == null ? null : argument.getClass();
        Method        method   = method(target.getClass(), aSelector, argclass, false);

        Invocation    invoc    = new Invocation(target, method, argument);
        Handler       queue    = mainQueue();

        synchronized (invocations)
        {
            invocations.add(invoc);
            queue.post(invoc.runnable);
        }
    }
}
