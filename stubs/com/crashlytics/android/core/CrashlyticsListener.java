// Stand-in for com.crashlytics.android.core.CrashlyticsListener (the old Fabric Crashlytics SDK is not served):
// the callback type only; nothing calls it, as no crash reporter runs.
package com.crashlytics.android.core;

public interface CrashlyticsListener {
    void crashlyticsDidDetectCrashDuringPreviousExecution();
}
