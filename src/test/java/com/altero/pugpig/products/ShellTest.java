/*
 * Drives the older shell classes against the local server set up by AgainstContentServer: the
 * start screen loading the feed, the download service fetching an edition and posting its
 * notification, and the shell routing internal links. The helpers drain the shadow application's
 * queue of started activities, then start an old screen to read the app link it passes on to
 * TabContainerActivity.
 */
package com.altero.pugpig.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpigbolt.ui.fragment.AgainstContentServer;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The old framework's shell (AppDelegate and its start, download service and command links) against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest extends AgainstContentServer {
    /**
     * This one application instance backs the shadows used for permissions, started activities and
     * notifications.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /** The start reads Config.plist, loads its OPDS feed and opens the storefront: the app's editions tab. */
    @Test
    public void startLoadsTheFeedAndOpensTheStorefront() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(StartViewController.class).setup();

        // await keeps polling until nextStarted returns an intent. Each call consumes the queued
        // intents and skips those for other activities.
        Intent storefront = await(() -> nextStarted(DocumentPickerViewController.class));
        assertEquals(2, DocumentManager.sharedManager().documents().size());
        // Starting the storefront intent shows which app link it forwards, here the editions tab.
        assertEquals("https://localhost/t/editions", appLinkOpenedBy(storefront));
    }

    /** The shell's download link for an edition downloads it, with the download notification. */
    @Test
    public void downloadLinkDownloadsTheEditionWithItsNotification() throws Exception {
        ((AppDelegate) Application.delegate()).setActiveEndpoint("https://localhost/opds.xml");
        // The data URI names the edition by its editionID query parameter.
        Intent work = new Intent(app, DownloadService.class).setData(Uri.parse("pugpig://download?editionID=edition-1"));
        DownloadService service = Robolectric.buildService(DownloadService.class, work).create().get();
        // onHandleWork runs on its own thread because it waits on the main looper, which only the
        // loop below advances.
        Thread job = new Thread(() -> service.onHandleWork(work));
        job.start();

        // The job checks on the download every half second of the main looper's clock.
        for (int i = 0; i < 300 && job.isAlive(); i++) {
            // At most 300 rounds of 500 ms give the job 150 seconds of looper time. Each join
            // waits 50 ms of real time, and the loop stops as soon as the thread ends.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            job.join(50);
        }
        Document edition = DocumentManager.sharedManager().documentWithUuid("edition-1");
        assertEquals(5, edition.state());
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Downloaded", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Edition 1", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    /** The shell's command links open the app's screens for the same roles. */
    @Test
    public void commandLinksOpenTheAppsScreens() throws Exception {
        Robolectric.buildActivity(TabContainerActivity.class).setup();
        // The endpoint is set after the tab activity is set up, and the await below polls until
        // edition-1 is known to the DocumentManager.
        AppDelegate shell = (AppDelegate) Application.delegate();
        shell.setActiveEndpoint("https://localhost/opds.xml");
        await(() -> DocumentManager.sharedManager().documentWithUuid("edition-1"));

        // Each command link maps to an app link on the server: content with an editionID to
        // /d/id-<edition>, storefront to /t/editions, settings to /t/settings and login to
        // /c/signin.
        assertEquals("https://localhost/d/id-edition-1", appLinkOpenedBy(shell, "pugpig://content?editionID=edition-1"));
        assertEquals("https://localhost/t/editions", appLinkOpenedBy(shell, "pugpig://storefront"));
        assertEquals("https://localhost/t/settings", appLinkOpenedBy(shell, "pugpig://settings"));
        assertEquals("https://localhost/c/signin", appLinkOpenedBy(shell, "pugpig://login"));
    }

    /**
     * Earlier starts are drained first, so the next started activity is the one this link routes
     * to. routeInternalAppUri must also report that it handled the link.
     */
    private String appLinkOpenedBy(AppDelegate shell, String link) throws Exception {
        while (shadowOf(app).getNextStartedActivity() != null) ;
        assertTrue(shell.routeInternalAppUri(Uri.parse(link)));
        return appLinkOpenedBy(shadowOf(app).getNextStartedActivity());
    }

    /** Starts the old screen of the intent and returns the link it opens in the app. */
    @SuppressWarnings("unchecked")
    private String appLinkOpenedBy(Intent oldScreen) throws Exception {
        // The old screen's class is loaded by name from the intent's component so it can be built
        // with that same intent.
        Class<? extends android.app.Activity> screen = (Class<? extends android.app.Activity>) Class.forName(oldScreen.getComponent().getClassName());
        Robolectric.buildActivity(screen, oldScreen).setup();
        // If the screen starts no TabContainerActivity, nextStarted returns null and getData
        // throws.
        return nextStarted(TabContainerActivity.class).getData().toString();
    }

    /**
     * Consumes queued intents up to and including the first match. It returns null once the queue
     * is empty, which keeps callers of await polling.
     */
    private Intent nextStarted(Class<?> activity) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) return intent;
        }
        return null;
    }
}
