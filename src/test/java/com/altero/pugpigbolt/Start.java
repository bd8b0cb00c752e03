package com.altero.pugpigbolt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.startup.InitializationProvider;

import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.fragment.TimelineFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import contentserver.ContentServer;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import pushbackend.PushBackend;
import signinserver.SignInServer;

/**
 * Starts the app on the Robolectric host, as the launcher would: `mvn -q test -Dtest=Start`,
 * optionally with -Dlink=<uri> as the launch intent's link. Writes the settled screen to
 * target/start.png and prints its visible texts and the shown timelines' data. The content server stand-in serves the sample
 * content at the bundle's live domain (localhost) meanwhile, trusted through javax.net.ssl.trustStore; the push
 * backend stand-in (stubs/pushbackend/apps.json) and the sign-in server stand-in (stubs/signinserver/accounts.json)
 * run beside it, found through velsarix.backend.url and bolt.auth.server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoltApplication.class) // the app's own first start
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static ContentServer server;
    private static PushBackend pushBackend;
    private static SignInServer signInServer;

    @BeforeClass
    public static void trustServer() throws Exception {
        // The JDK's TLS first, before Robolectric's Conscrypt provider is asked about its curves (on Arm it rejects them)
        SSLContext.getDefault().createSSLEngine();
        server = new ContentServer(new File("stubs/contentserver/content"));
        server.trustInThisJvm();
        pushBackend = new PushBackend(new File("stubs/pushbackend/apps.json")).start();
        // The push SDK finds its backend through this property and connects over HTTPS with the
        // backend's socket factory as the default.
        System.setProperty("velsarix.backend.url", pushBackend.baseUrl());
        HttpsURLConnection.setDefaultSSLSocketFactory(pushBackend.clientSocketFactory());
        signInServer = new SignInServer(new File("stubs/signinserver/accounts.json"));
        System.setProperty("bolt.auth.server", signInServer.url());
    }

    @Test
    public void start() throws Exception {
        // Started inside the test, once the Robolectric sandbox is up, so the server's TLS comes
        // from the same provider as the app's client.
        server.start(443, true);
        // What the process start does and Robolectric does not: the manifest's startup provider (WorkManager, the
        // process lifecycle that tells the push SDK the app is in front).
        Application app = RuntimeEnvironment.getApplication();
        new InitializationProvider().attachInfo(app, app.getPackageManager().getProviderInfo(
                new ComponentName(app, InitializationProvider.class), PackageManager.GET_META_DATA));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String link = System.getProperty("link");
        // An empty -Dlink counts as none and keeps the launcher intent.
        if (link != null && !link.isEmpty()) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        Activity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // follow the activities the launcher hands on to
        Intent next;
        // Stops at the first started intent without a component, which cannot be built as an
        // activity here.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            // Loaded through the activity's class loader so the class is the sandbox's own.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName(), true, activity.getClassLoader()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        // let the downloads finish and the screen settle
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // the push SDK's session starts once its config is loaded with the app in front
        for (int i = 0; i < 300 && !pushBackend.eventNames().contains("session_start"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The servers are stopped before drawing, so the printed event list is final.
        server.stop();
        System.out.println("push backend events: " + pushBackend.eventNames());
        pushBackend.stop();
        signInServer.close();

        View decor = activity.getWindow().getDecorView();
        // createBitmap throws if the decor has not been laid out and its width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + " -> " + png.getPath());
        printTexts(decor);
        if (activity instanceof FragmentActivity) printTimelineData(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
    }

    /** What the shown timeline pages' bridge hands them (their web page is not run here). */
    private static void printTimelineData(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            // A hidden fragment is skipped together with all of its child fragments.
            if (!fragment.isVisible()) continue;
            if (fragment instanceof TimelineFragment) System.out.println("timeline data: " + ((TimelineFragment) fragment).timelineData());
            printTimelineData(fragment.getChildFragmentManager().getFragments());
        }
    }

    private static void printTexts(View view) {
        // isShown is false under any hidden ancestor, so a hidden branch is cut off whole.
        if (!view.isShown()) return;
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
