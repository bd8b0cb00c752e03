/*
 * Feeds two figures to ImageViewController by answering the evaluated-JavaScript callback of a
 * PagedDocControl's web view. It then checks the first page's caption, counter and image, drags
 * left across the scroll view, and checks the second page. idle advances the main looper's clock,
 * and drag builds a short touch gesture.
 */
package com.altero.pugpig.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.altero.pugpigbolt.ui.fragment.AgainstContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The old full-screen image screen, showing a story page's figures. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewControllerTest extends AgainstContentServer {

    /**
     * Runs queued tasks, plus delayed ones that fall due within that many milliseconds of looper
     * time.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Sends a down, four evenly spaced moves 10 ms apart, and an up at 50 ms, all at half the
     * view's height. For example, from 900 to 200 the moves land at 725, 550, 375 and 200.
     */
    private static void drag(ScrollView view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * Started for a figure of the reader's page, the screen shows the images the page's figure script
     * lists (from the content server) with their captions, and a drag pages to the next one.
     */
    @Test
    public void showsThePagesFiguresAndPagesBetweenThem() throws Exception {
        // The activity is built but set up only at the setup call below, after the figure list has
        // been answered.
        ActivityController<ImageViewController> controller = Robolectric.buildActivity(ImageViewController.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageViewController.class));
        ImageViewController screen = controller.get();
        PagedDocControl reader = new PagedDocControl();
        reader.mainWebView = new WebView(screen);
        // "f1" is the figure to start from, and it is the first of the two answered, so page 0 is
        // expected.
        screen.initWithPagedDocControl(reader, "f1");
        // The page's script answers as a browser would: a JSON string of id, image, caption and copyright a figure.
        shadowOf(reader.mainWebView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"\u200Bf1\u200B"
                + "https://localhost/editions/edition-1/assets/cover.png\u200BFirst\u200B\u200Bf2\u200B"
                + "https://localhost/editions/edition-2/assets/cover.png\u200BSecond\u200BAgency\u200B\"");
        // Setup runs the activity lifecycle once the figures are in place, and the short idle lets
        // queued work finish.
        controller.setup();
        idle(100);

        // Two figures give two pages, and the counter reads "1 of 2" on the first.
        assertEquals(2, screen.numberOfPages());
        assertEquals(0, screen.centerView.pageNumber());
        assertEquals("First", screen.centerView.captionLabel.getText());
        assertEquals("1 of 2", screen.centerView.countLabel.getText());
        assertNotEquals(Bitmap.Config.ALPHA_8, screen.centerView.image().getConfig());

        // The drag runs from 90% to 20% of the width, leftward by 70% of a page, which here pages
        // forward.
        drag(screen.scrollView, screen.scrollView.getWidth() * 0.9f, screen.scrollView.getWidth() * 0.2f);
        // One second of looper time lets the scroll settle before the offset is read.
        idle(1000);

        assertEquals(1, screen.pageNumber());
        // Once settled, the offset is one page width, such as 1000 for page 1 on a 1000-pixel-wide
        // view.
        assertEquals(screen.scrollView.getWidth(), Math.round(screen.scrollView.contentOffset().x));
        assertEquals(1, screen.centerView.pageNumber());
        assertEquals("Second", screen.centerView.captionLabel.getText());
        assertEquals("Agency", screen.centerView.copyrightLabel.getText());
        assertNotEquals(Bitmap.Config.ALPHA_8, screen.centerView.image().getConfig());
    }
}
