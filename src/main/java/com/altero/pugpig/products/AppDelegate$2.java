package com.altero.pugpig.products;

/**
 * Uncaught exception handler that forwards to the delegate.
 */
class AppDelegate$2 implements Thread.UncaughtExceptionHandler {
    final /* synthetic */ AppDelegate this$0;

    AppDelegate$2(AppDelegate this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        AppDelegate.access$100(this.this$0, thread, e);
    }
}
