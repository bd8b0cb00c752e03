package com.altero.pugpigbolt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altero.pugpigbolt.ui.LauncherActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import contentserver.ContentServer;

/**
 * Starts the app on the Robolectric host, as the launcher would: `mvn -q test -Dtest=Start`,
 * optionally with -Dlink=<uri> as the launch intent's link. Writes the settled screen to
 * target/start.png and prints its visible texts. The content server stand-in serves the sample
 * content at the bundle's live domain (localhost) meanwhile, trusted through javax.net.ssl.trustStore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoltApplication.class) // the app's own first start
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static ContentServer server;

    @BeforeClass
    public static void trustServer() throws Exception {
        server = new ContentServer(new File("stubs/contentserver/content"));
        server.trustInThisJvm();
    }

    @Test
    public void start() throws Exception {
        server.start(443, true);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String link = System.getProperty("link");
        if (link != null && !link.isEmpty()) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        Activity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // follow the activities the launcher hands on to
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName(), true, activity.getClassLoader()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        // let the downloads finish and the screen settle
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        server.stop();

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + " -> " + png.getPath());
        printTexts(decor);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
