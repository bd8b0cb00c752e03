package com.altero.pugpig.products;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altero.pugpig.app.AppCompatViewController;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.NetworkReachability;
import com.altero.pugpig.net.PPDocumentUtils;
import com.altero.pugpig.net.pushnotification.KGPushNotificationProcess;
import com.altero.pugpig.net.pushnotification.KGPushProvider;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.products.slideshow.SlideshowActivity;
import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.Notification;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.PPDeepLinkUtils;
import com.altero.pugpig.util.PPDispatchUtils;
import com.altero.pugpig.util.PPPermissionUtils;
import com.altero.pugpig.util.PPStringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The Activity that appears when the app is starting up, displaying a splash screen until the app is ready to go.
 */
public class StartViewController extends AppCompatViewController implements AppCompatViewController.OnBackPressedHandler {

    // Request code for the first-run tutorial slideshow.
    private static final int REQUEST_CODE_FIRST_RUN_TUTORIAL = 45329;

    // This is set up to deal with incoming deep links from:
    //   1) push notifications
    //   2) external apps (e.g. intent filters), when the app is not already running

    Uri contentDeepLink;
    Uri delayedDeepLink;

    // State machine for startup:
    //   a) app is deleting content from previous version (after upgrade)
    //   b) app is fetching OPDS feeds
    //   c) app is getting permissions
    //   d) app is showing the document picker
    //   e) app is still loading content in response to a deep link
    //   f) app has a downloaded issue - show it
    //   g) app needs to download latest issue

    private AppDelegate appDelegate;
    private TextView label;
    private ProgressBar progress;
    private Button refreshButton;
    private ProgressBar deepLinkProgress;
    private ImageView settingsIcon;
    private Document latestDocument;
    private boolean observingLatestDocument = false;
    private boolean observingNetworkAvailability = false;
    private boolean waitingForContentDeepLink = false;


    public StartViewController() {
        super(R.layout.startview);
    }


    // Accessors.

    private AppDelegate appDelegate() {
        if (appDelegate == null) {
            appDelegate = (AppDelegate)Application.delegate();
        }
        return appDelegate;
    }

    private void setLatestDocument() {
        // Latest document is the first document returned from the datasource (in the order it specifies)
        if (DocumentManager.sharedManager().documents() != null
                && DocumentManager.sharedManager().documents().size() > 0)
        {
            Document document = (Document) DocumentManager.sharedManager().documents().get(0);
            // Observers move only when the head of the list changes, so repeated calls don't
            // register the same observers twice.
            if (latestDocument != document) {
                // Observers must come off the old document before the field is replaced, or they
                // could no longer be removed.
                removeLatestDocumentObservers();
                latestDocument = document;
                if (latestDocument != null) {
                    observingLatestDocument = true;
                    latestDocument.addObserver(this, "downloadProgress", 0, null);
                    latestDocument.addObserver(this, "state", 0, null);
                }
            }
        }
    }

    // Helpers.

    private void downloadLatestDocument() {
        setLocalizedText(R.string.pugpig_label_loading_downloading);
        progress.setVisibility(View.VISIBLE);
        PPDocumentUtils.preview(latestDocument, PPDocumentUtils.RequestedBy.System);
    }

    private void finishSplash() {
        // Priority: (1) delayed deep link; (2) content deep link; (3) document picker or latest issue.

        if (handlingDelayedDeepLink()) {
            dismissViewController();
        } else if (!handlingContentDeepLink()) {
            // The AppDelegate will decide whether this is a document picker delegate or a standard delegate.
            if (appDelegate().hasDocumentPicker) {
                // Make sure this starts from the picker.
                appDelegate().returnToDocumentPicker();
                dismissViewController();
            } else {
                openLatestDocument();
            }
        }
    }

    private void openLatestDocument() {
        setLatestDocument();
        if (latestDocument != null) {
            // Online, documents in state 0 or 1 are downloaded first. Offline, a state-1 document
            // is opened as it stands.
            if (NetworkReachability.isNetworkReachable() && (latestDocument.state() == 0
                    || latestDocument.state() == 1)) {
                downloadLatestDocument();
            } else if (latestDocument.state() == 5 || (!NetworkReachability.isNetworkReachable() && latestDocument.state() == 1)) {
                // if downloading in the background is interrupted, then we can still open this document
                openDocument(latestDocument);
            } else if (latestDocument.state() == 6) {
                // Invalid file - rare but it happens.
                latestDocument.clearContent();
            } else if (!observingLatestDocument) {
                // The latest document can't be opened yet.
            }
        } else {
            setLocalizedText(R.string.pugpig_label_loading_error);
        }
    }

    private boolean appIsResetting() {
        if (appDelegate().isResetting()) {
            setLocalizedText(R.string.pugpig_label_loading_clearing);
            return true;
        }
        return false;
    }

    // Lets the user pick an endpoint if none is active yet.
    private boolean pickingFeed() {
        // Without a picker, this schedules the settings icon on every pass through the state
        // machine. Dispatch.cancelPreviousPerformRequest(this) in the back handler and in
        // viewDidUnload drops these pending calls.
        if (!appDelegate().hasDocumentPicker) {
            // No document picker: offer the settings icon after a delay.
            PPDispatchUtils.performNewSelectorAfterDelay(this, "showSettingsIcon", null, 10.0);
        }

        // This returns true only when there is no active endpoint and a pick was actually started.
        if ((appDelegate().activeEndpoint() == null) && appDelegate().pickEndpoint()) {
            return true;
        }
        return false;
    }

    private boolean requiresNetwork() {
        if (latestDocument == null) {
            setLatestDocument();
        }
        // A missing document blocks progress only while offline. Online, the steps that follow can
        // fetch the feed.
        if (!NetworkReachability.isNetworkReachable() && latestDocument == null) {
            // We can't do anything until we get a network connection or locate a document package on the filesystem.
            setLocalizedText(R.string.pugpig_label_loading_offline);
            // networkChange will refetch the feed and re-run the state machine once connectivity
            // returns.
            startObservingNetwork();
            return true;
        }

        return false;
    }

    private boolean checkingPermissions()
    {
        return PPPermissionUtils.checkingPermissions(this);
    }

    /**
     * The link is cleared before routing, so a link that fails to route is dropped rather than
     * retried on the next pass.
     */
    private boolean handlingDelayedDeepLink()
    {
        if (delayedDeepLink != null)
        {
            Uri temp = delayedDeepLink;
            delayedDeepLink = null;

            if (appDelegate().routeInternalAppUri(temp))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * The pending link is cleared whether or not loading started, so each link is tried only once.
     * The return value stays true while a load is still in flight from an earlier call, which
     * keeps finishSplash from opening anything else.
     */
    private boolean handlingContentDeepLink() {
        if (contentDeepLink != null) {
            if (PPDeepLinkUtils.loadDeepLink(contentDeepLink, new WeakReference<>(this))) {
                deepLinkProgress.setVisibility(View.VISIBLE);
                waitingForContentDeepLink = true;
                // Passing 0 hides the label. setLocalizedText also keeps it hidden for as long as
                // waitingForContentDeepLink is set.
                this.setLocalizedText(0);
            }
        }

        contentDeepLink = null;

        return waitingForContentDeepLink;
    }

    // Called once content has loaded in response to a deep link.
    public void finishedContentDeepLink() {
        // The flag must be cleared before any later label update, or setLocalizedText would keep
        // the label hidden.
        waitingForContentDeepLink = false;
        removeLatestDocumentObservers();
        latestDocument = null;
        this.dismissViewController();
    }

   // Check whether we need to do OPDS setup (on the very first run) or load it (on subsequent runs).
    private boolean checkingOPDS() {
        AppDelegate appDelegate = appDelegate();
        // A refresh starts only when none is in flight, so repeated passes don't stack feed
        // requests.
        if (!appDelegate.hasUpdatedOPDS() && !appDelegate.isLoading()) {
            appDelegate.refreshDocuments();
        }

        boolean hasOpdsUpdated = appDelegate.hasUpdatedOPDS();

        // With a picker that already has documents and no auto-open, the splash goes on without
        // waiting for the feed. Because hasOpdsUpdated is false here, this returns false.
        if (!hasOpdsUpdated && !appDelegate.shouldAutomaticallyOpenDocument && appDelegate.hasDocumentPicker && appDelegate.hasDocuments())
        {
            // The picker already has documents, so don't wait for the feed update.
            return hasOpdsUpdated;
        }


        // Otherwise the splash waits for the feed, and opdsUpdated re-runs the state machine when
        // it arrives.
        return !hasOpdsUpdated;
    }

    // Helper to open a new document.
    private void openDocument(Document document) {
        // Observers are removed before the field is cleared, because removeLatestDocumentObservers
        // does nothing once latestDocument is null.
        removeLatestDocumentObservers();
        latestDocument = null;
        appDelegate().openDocument(document);
        dismissViewController();
    }

    // Helper to remove observers on any previously selected document.
    private void removeLatestDocumentObservers() {
        if (latestDocument != null) {
            observingLatestDocument = false;
            latestDocument.removeObserver(this, "downloadProgress");
            latestDocument.removeObserver(this, "state");
        }
    }


    // UI functions.

    // Helper to set hidden or unhidden text on the splash screen. This can either be a localized
    // text ref or 0 to hide the label.
    private void setLocalizedText(int stringRef) {
        if (label != null) {
            // While a content deep link is loading, every label update is suppressed, whatever
            // string was asked for.
            if (stringRef == 0 || waitingForContentDeepLink) {
                // Hide -- this is useful because TextView.setText(null) shows a blank label version rather
                // than hiding the label completely.
                label.setVisibility(View.INVISIBLE);
            } else {
                label.setVisibility(View.VISIBLE);
                PPStringUtils.setHTML(stringRef, label);
            }
        }
    }


    private void showProgress(boolean visible, int progressPercentage) {
        if (progress != null) {
            progress.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            // A negative percentage changes visibility only and leaves the current progress value
            // as it is.
            if (progressPercentage >= 0) {
                progress.setProgress(progressPercentage);
            }
        }
    }

    private void showRefreshButton(boolean visible) {
        if (this.refreshButton != null) {
            this.refreshButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // Shown after a 10s delay so the user can reach the settings.
    private void showSettingsIcon() {
        if (settingsIcon != null) {
            settingsIcon.setVisibility(View.VISIBLE);
        }
    }

    // Workflow state machine for the splash screen, in priority order.
    // NB show*() below could call dismiss()
    void updateSplashScreen() {
        // Defaults are reset on every pass, so each step only needs to change what it differs in.
        startSplash();

        // Using if...else, with each handler potentially showing a different label & progress bar.
        if (!appIsResetting()) {
            if (!showingHelp()) {
                if (!checkingPermissions()) {
                    if (!pickingFeed()) {
                        if (!requiresNetwork()) {
                            if (!checkingOPDS()) {
                                finishSplash();
                            }
                        }
                    }
                }
            }
        }
    }

    // Reset the splash screen to defaults, so we can selectively modify it with the show* functions.
    private void startSplash() {
        showProgress(false, -1);
        setLocalizedText(R.string.pugpig_label_loading_checking_feed);
        showRefreshButton(false);
    }

    // See if we need to add the app tutorial. The user only gets the tutorial on first ever run.
    private boolean showingHelp() {
        boolean autoHelp = false;
        // The flag is written back as false on the first call whether or not a tutorial exists, so
        // the tutorial can appear at most once per install.
        SharedPreferences appConfig = getSharedPreferences("config", 0);
        boolean isFirstTime = appConfig.getBoolean("is_first_time", true);
        if (isFirstTime) {
            appConfig.edit().putBoolean("is_first_time", false).apply();
            // No tutorial is shown when there are no slideshow images.
            autoHelp = SlideshowActivity.assetImages().length > 0;
        }

        boolean helpShown = autoHelp;
        if (helpShown) {
            Intent intent = new Intent(getContext(), SlideshowActivity.class);
            // onActivityResult re-runs the state machine when this request code comes back.
            startActivityForResult(intent, REQUEST_CODE_FIRST_RUN_TUTORIAL);
        }
        return helpShown;
    }

    // Network helpers.

    private void startObservingNetwork() {
        if (!observingNetworkAvailability && Application.context() != null) {
            NetworkReachability.addObserver(this, "networkChange");
            observingNetworkAvailability = true;
        }
    }

    private void stopObservingNetwork() {
        if (observingNetworkAvailability) {
            NetworkReachability.removeObserver(this);
            observingNetworkAvailability = false;
        }
    }


    // Notification handlers.

    // The document set has changed.
    private void opdsUpdated() {
        ArrayList<Document> documents = DocumentManager.sharedManager().documents();
        // The error is shown only when online with no documents. Offline, the state machine runs
        // again so the offline message applies.
        if (NetworkReachability.isNetworkReachable() && (documents == null || documents.size() == 0)) {
            // This is only shown if OPDS update failed and the local cache is missing or corrupted.
            setLocalizedText(R.string.pugpig_label_loading_error);
        } else {
            updateSplashScreen();
        }
    }

    // The datasource has now loaded & parsed its issues.
    void dataSourceIsAvailable(Notification notification) {
        updateSplashScreen();
    }

    private void networkChange() {
        // This is for when user is offline and comes back online. Once online, we refetch OPDS.
        appDelegate().refreshDocuments();
        updateSplashScreen();
    }


    // Click handlers.
    @Override
    public boolean hasHandledBackPress() {
        // This is the initial view controller, so back closes the app.
        Dispatch.cancelPreviousPerformRequest(this);
        appDelegate().closeApp();
        return true;
    }


    // AppCompatViewController overrides.

    @Override
    public void init() {
        super.init();
        PPTheme.currentTheme().setOrientation(this, "Splash.LockOrientation");
        this.setOnBackPressedHandler(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // If we received a response to permission request
        PPPermissionUtils.permissionResult(requestCode, permissions, grantResults);

        // Update splash again
        updateSplashScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_FIRST_RUN_TUTORIAL) {
            updateSplashScreen();
        }
    }

    // Saved state is deliberately not restored.
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {}

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();

        if (getIntent() != null && getIntent().getExtras() != null)
        {
            // A push payload in the launch intent becomes a delayed deep link, which finishSplash
            // handles before anything else.
            KGPushProvider pp = ((AppDelegate) Application.delegate()).pushProvider;

            if (pp instanceof KGPushNotificationProcess)
            {
                KGPushNotificationProcess pushNotificationProcess = (KGPushNotificationProcess)pp;

                delayedDeepLink = pushNotificationProcess.processNotification(getIntent().getExtras());
            }
        }


        // Themed colours for the splash screen.
        PPTheme theme = PPTheme.currentTheme();
        int bgColour = theme.colorForKey("Splash.BackgroundColor");
        // When the splash key returns this value, the picker background colour is used instead.
        if (bgColour == 65793) {
            // No splash background set: fall back to the picker background.
            bgColour = theme.colorForKey("Picker.BackgroundColor");
        }
        int pbColor = theme.colorForKey("Splash.ProgressBarColor");

        // Set background
        RelativeLayout rl = findViewById(R.id.splashScreenLayout);
        // The same value is checked again here, and -1 is used as the background in its place.
        rl.setBackgroundColor(bgColour != 65793 ? bgColour : -1);

        // Add the main label, replacing the one in the XML. This is because the themed label is
        // multi-line, 14 SP, centered.
        label = findViewById(R.id.loadingMessage);
        // The XML label's layout params and child index are captured before removal, so the themed
        // replacement lands in the same place in the layout.
        RelativeLayout.LayoutParams oldLayoutParams = (RelativeLayout.LayoutParams)label.getLayoutParams();
        ViewGroup parent = (ViewGroup)label.getParent();
        int labelPosition = parent.indexOfChild(label);
        parent.removeView(label);
        label = (TextView)theme.labelWithName("Splash.ProgressMessage", 14.0F, bgColour);
        label.setMaxLines(5);
        label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // label is already the new view here, so the initial text goes to the replacement.
        this.setLocalizedText(R.string.pugpig_label_loading_checking_feed);
        // The original id is reused so findViewById and layout rules that reference it still
        // resolve.
        label.setId(R.id.loadingMessage);
        label.setLayoutParams(oldLayoutParams);
        parent.addView(label, labelPosition);

        // Tweak others.
        progress = findViewById(R.id.loadingProgress);
        progress.setBackgroundColor(bgColour);
        Drawable progressDrawable = progress.getProgressDrawable();
        progressDrawable.setColorFilter(pbColor, PorterDuff.Mode.SRC_ATOP);
        deepLinkProgress = findViewById(R.id.deepLinkProgress);
        deepLinkProgress.setBackgroundColor(Color.TRANSPARENT);
        deepLinkProgress.getIndeterminateDrawable().setColorFilter(pbColor, PorterDuff.Mode.SRC_ATOP);

        refreshButton = findViewById(R.id.loadingRetry);
        PPStringUtils.setTextView(R.string.pugpig_start_button_retry, refreshButton);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides itself and then re-runs the whole state machine from the top.
                StartViewController.this.showRefreshButton(false);
                StartViewController.this.updateSplashScreen();
            }
        });

        settingsIcon = findViewById(R.id.settingsIcon);
        settingsIcon.getDrawable().setColorFilter(pbColor, PorterDuff.Mode.SRC_ATOP);
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appDelegate().routeInternalAppUri(Uri.parse("pugpig://settings"));
            }
        });
    }

    @Override
    public void viewDidUnload() {
        // Pending selectors and observers are removed here so that no callback reaches this
        // controller after unload.
        Dispatch.cancelPreviousPerformRequest(this);
        stopObservingNetwork();
        removeLatestDocumentObservers();
        Dispatch.cancelPreviousPerformRequest(deepLinkProgress);
        super.viewDidUnload();
    }

    @Override
    public void viewWillAppear() {
        super.viewWillAppear();
        // Observers are added on appear and removed on disappear, so feed events only re-run the
        // state machine while visible.
        NotificationCenter.addObserver(this, "opdsUpdated", "PPDocumentSetChanged", null);
        NotificationCenter.addObserver(this, "dataSourceIsAvailable", "KGIssueDataSourceReadyNotification", null);

        // Each appearance re-evaluates the full startup sequence.
        updateSplashScreen();
    }

   @Override
    public void viewWillDisappear() {
        super.viewWillDisappear();
        // The network observer is stopped here but started only on demand, by requiresNetwork.
        stopObservingNetwork();

       NotificationCenter.removeObserver(this, "PPDocumentSetChanged", null);
       NotificationCenter.removeObserver(this, "KGIssueDataSourceReadyNotification", null);
    }


    // Observer handler for document changes.
    public void observeValueForKeyPath(String keyPath, Object object, Dictionary change, Object context) {
        // Only the latest document drives the splash UI, and the state is always read from
        // latestDocument rather than from the notifying object.
        if (object instanceof Document && latestDocument != null) {
            if (keyPath.equals("downloadProgress")) {
                // The raw progress is clamped to 0..1 before scaling, so out-of-range values
                // cannot push the bar outside 0..100; for example 0.42 gives 42, 1.3 gives 100 and
                // -0.1 gives 0.
                float percentage = (float)Math.min(Math.max(0.f, latestDocument.downloadProgress()), 1.0f) * 100.0f;
                showProgress(true, (int) percentage);
            } else if (keyPath.equals("state")) {
                if (latestDocument.state() == 4) {
                    showProgress(true, 100);
                    setLocalizedText(R.string.pugpig_label_loading_unpacking);
                } else if (latestDocument.state() == 5
                        || latestDocument.state() == 0) {
                    showProgress(false, -1);
                    if (latestDocument.state() == 5) {
                        openLatestDocument();
                    } else {
                        setLocalizedText(0);
                        showProgress(false, -1);
                        if (!NetworkReachability.isNetworkReachable()) {
                            updateSplashScreen();
                        } else {
                            showRefreshButton(true);
                        }
                    }
                }
            }
        }
    }

}
