package com.altero.pugpig.app;

import android.content.Context;
import android.os.Bundle;

import com.altero.pugpigbolt.ui.BaseActivity;

/**
 * An old-framework screen on the app's BaseActivity: its layout is set when it is created, and
 * the view-controller calls (init, viewDidLoad, viewWillAppear, viewWillDisappear, viewDidUnload)
 * follow the activity's lifecycle.
 */
public class AppCompatViewController extends BaseActivity implements ViewController {

    /** Decides what the back button does; true when it has handled it. */
    public interface OnBackPressedHandler {
        boolean hasHandledBackPress();
    }

    private final int layoutId;
    private OnBackPressedHandler onBackPressedHandler;

    public AppCompatViewController(int layoutId) {
        this.layoutId = layoutId;
    }

    public void init() {
    }

    public void viewDidLoad() {
    }

    public void viewWillAppear() {
    }

    public void viewWillDisappear() {
    }

    public void viewDidUnload() {
    }

    public Context getContext() {
        return this;
    }

    public void setOnBackPressedHandler(OnBackPressedHandler handler) {
        onBackPressedHandler = handler;
    }

    public void dismissViewController() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before the layout is set, so it cannot look up views. viewDidLoad is the first
        // call that can.
        init();
        setContentView(layoutId);
        viewDidLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewWillAppear();
    }

    @Override
    protected void onPause() {
        // The view-controller calls come before the activity's own pause and destroy, while it is
        // still fully running.
        viewWillDisappear();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        viewDidUnload();
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // With no handler, or one that did not handle the press, the default back behaviour runs.
        if (onBackPressedHandler == null || !onBackPressedHandler.hasHandledBackPress()) {
            super.onBackPressed();
        }
    }
}
