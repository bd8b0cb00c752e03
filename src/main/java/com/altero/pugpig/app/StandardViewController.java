package com.altero.pugpig.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * An old-framework screen as an Activity with a plain frame for its view. The view controller's
 * steps follow the activity's: viewDidLoad on create, viewWillAppear on start, viewDidAppear on
 * resume, viewDidUnload on destroy, didReceiveMemoryWarning when memory runs low, and
 * didRotateFromInterfaceOrientation (with the orientation before: 1 portrait, 2 landscape) when the
 * activity handles a rotation itself.
 */
public class StandardViewController extends Activity implements ViewController {
    private FrameLayout view;
    private int orientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that onConfigurationChanged can tell a real rotation from other configuration
        // changes.
        orientation = getResources().getConfiguration().orientation;
        view = new FrameLayout(this);
        setContentView(view);
        viewDidLoad();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // viewWillAppear follows onStart and viewDidAppear follows onResume, so coming back from a
        // pause only calls viewDidAppear.
        viewWillAppear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewDidAppear();
    }

    @Override
    protected void onDestroy() {
        viewDidUnload();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        didReceiveMemoryWarning();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
            // Maps the Configuration constant to the framework's numbers: landscape 2, anything
            // else 1. It is read before the field is overwritten.
            int from = orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
            orientation = newConfig.orientation;
            didRotateFromInterfaceOrientation(from);
        }
    }

    public Context getContext() {
        return this;
    }

    public FrameLayout view() {
        return view;
    }

    public void dismissViewController() {
        finish();
    }

    public void viewDidLoad() {
    }

    public void viewWillAppear() {
    }

    public void viewDidAppear() {
    }

    public void viewDidUnload() {
    }

    public void didReceiveMemoryWarning() {
    }

    public void didRotateFromInterfaceOrientation(int fromInterfaceOrientation) {
    }
}
