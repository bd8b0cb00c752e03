package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.ValueCallback;

/** The old framework's web view: runs scripts in its page and draws itself into an image. */
public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    /** Runs the script in the page; the result (JSON) goes to the callback on the main thread. */
    public void evaluateJavaScriptFromString(String script, ValueCallback<String> callback) {
        // Call on the main thread. The callback may be null when the result is not needed.
        evaluateJavascript(script, callback);
    }

    /** What the view shows now, as an image of its size. */
    public Bitmap getImageFromView() {
        // A view not yet laid out still gives a 1x1 image, because createBitmap rejects a zero
        // size.
        Bitmap image = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(image));
        return image;
    }
}
