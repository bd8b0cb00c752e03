package com.altero.pugpig.app;

/** The application's callbacks through its lifecycle, as the old shell's delegate receives them. */
public interface ApplicationDelegate {
    /**
     * Called once, right after Application.delegate() creates the delegate and calls init.
     */
    void didFinishLaunching();

    void didBecomeActive();

    void willResignActive();

    void willEnterForeground();

    void didEnterBackground();
}
