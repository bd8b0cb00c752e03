package com.altero.pugpigbolt.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltConfig;

import java.util.EnumSet;
import java.util.Set;

/**
 * The steps of the first-run onboarding, shared by its screens: the config's help screens, then
 * the analytics consent when the config asks for it. Once every step is complete, the UserDefaults
 * flag "BoltOnboardingCompleted" is set (analytics then may ask for push permission).
 */
public class OnboardingFlowViewModel extends ViewModel {
    public enum State {
        HelpScreens,
        AnalyticsConsent,
        Complete,
    }

    private final Set<State> completed = EnumSet.noneOf(State.class);
    /**
     * Declared after completed, because next() reads it while this field is set up.
     */
    private final MutableLiveData<State> state = new MutableLiveData<>(next());

    /** The step to show now; Complete when none is left. */
    public LiveData<State> getState() {
        return state;
    }

    /** Marks the step done (on the main thread) and moves on. */
    public void setComplete(State step) {
        completed.add(step);
        State next = next();
        // setValue must be called on the main thread.
        state.setValue(next);
        if (next == State.Complete) {
            UserDefaults defaults = new UserDefaults();
            defaults.setBool(true, "BoltOnboardingCompleted");
            // The flag is written again each time a step ends with nothing left.
            defaults.synchronize();
        }
    }

    private State next() {
        BoltConfig config = App.getConfig();
        if (!config.helpScreens.isEmpty() && !completed.contains(State.HelpScreens)) return State.HelpScreens;
        if (config.analyticsConsentEnabled && !completed.contains(State.AnalyticsConsent)) return State.AnalyticsConsent;
        return State.Complete;
    }
}
