package com.altero.pugpig.util;

public class PPDispatchUtils {
    /** Performs the selector after the delay (seconds), replacing a pending call of the same selector and argument. */
    public static void performNewSelectorAfterDelay(Object target, String selector, Object argument, double delay) {
        // Cancelling first leaves at most one pending call, so repeated calls within the delay
        // push it later.
        Dispatch.cancelPreviousPerformRequestsWithSelector(target, selector, argument);
        Dispatch.performSelectorAfterDelay(target, selector, argument, delay);
    }
}
