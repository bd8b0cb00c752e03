package com.altero.pugpigbolt;

import com.altero.pugpig.util.UserDefaults;

/**
 * The app as the tests start it (robolectric.properties): a reader who has been through the first-start onboarding,
 * so its screens don't stand in front of the tabs. The first-start tests and the start command use BoltApplication.
 */
public class OnboardedApplication extends BoltApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        UserDefaults defaults = new UserDefaults();
        // Written after the app's own start and synchronized, so the activities started afterwards
        // read onboarding as done.
        defaults.setBool(true, "BoltOnboardingCompleted");
        defaults.synchronize();
    }
}
