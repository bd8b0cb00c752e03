package com.altero.pugpig.app;

/** What PPAppUtils needs to start a screen: its class. */
public class ViewLauncher {
    final Class<?> viewControllerClass;

    private ViewLauncher(Class<?> viewControllerClass) {
        this.viewControllerClass = viewControllerClass;
    }

    /**
     * Any class is accepted. Starting it needs an activity declared in the manifest.
     */
    public static ViewLauncher launcherForClass(Class<?> viewControllerClass) {
        return new ViewLauncher(viewControllerClass);
    }
}
