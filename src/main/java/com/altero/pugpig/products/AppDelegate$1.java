package com.altero.pugpig.products;

import com.crashlytics.android.core.CrashlyticsListener;

/**
 * Crashlytics listener that forwards a crash detected from the previous run to the delegate.
 */
class AppDelegate$1 implements CrashlyticsListener {
    final /* synthetic */ AppDelegate this$0;

    AppDelegate$1(AppDelegate this$0) {
        this.this$0 = this$0;
    }

    public void crashlyticsDidDetectCrashDuringPreviousExecution() {
        AppDelegate.access$000(this.this$0);
    }
}
