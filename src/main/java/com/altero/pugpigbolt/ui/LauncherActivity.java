package com.altero.pugpigbolt.ui;

import android.content.Intent;
import android.os.Bundle;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.navigation.NavigationExtKt;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;

/**
 * The app's entry point, also opened from notifications: hands its intent (deep link data and
 * extras such as {@link #FROM_NOTIFICATION}) on to the tab container, with where the link came
 * from, and closes. App is ready by then: the Application builds it before any activity starts.
 */
public class LauncherActivity extends BaseActivity {
    /** Boolean extra: the app was opened from a notification. */
    public static final String FROM_NOTIFICATION = "com.altero.pugpigbolt.FROM_NOTIFICATION";
    /** String extra: the campaign of that notification. */
    public static final String NOTIFICATION_CAMPAIGN = "com.altero.pugpigbolt.NOTIFICATION_CAMPAIGN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The copy keeps the launch intent's data, extras and flags, so the tab container sees the
        // same link.
        Intent intent = new Intent(getIntent());
        intent.setClass(this, TabContainerActivity.class);
        // SINGLE_TOP hands the intent to a TabContainerActivity already on top through
        // onNewIntent, instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A source the sender already set is kept. Only links without one are labelled here.
        if (intent.getData() != null && !intent.hasExtra(NavigationExtKt.EXTRA_DEEP_LINK_SOURCE)) {
            String source = intent.getBooleanExtra(FROM_NOTIFICATION, false) ? "Notification" : "DeepLink";
            intent.putExtra(NavigationExtKt.EXTRA_DEEP_LINK_SOURCE, new App.DeepLinkSource(source));
        }
        startActivity(intent);
        // Finishing means Back never returns to this empty screen.
        finish();
    }
}
