package com.altero.pugpigbolt.ui.util;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

/**
 * Unit conversions on the device's display metrics, and moving a rectangle between the
 * coordinate spaces of two views.
 */
public final class Display {

    private Display() {
    }

    public static int dpToPixels(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pixelsToDp(int pixels) {
        return Math.round(pixels / Resources.getSystem().getDisplayMetrics().density);
    }

    public static float spToPixels(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Returns the rectangle given in {@code from}'s coordinates expressed in {@code to}'s
     * coordinates, by way of both views' positions on screen.
     */
    public static Rect convert(Rect rect, View from, View to) {
        int[] fromLocation = new int[2];
        int[] toLocation = new int[2];
        from.getLocationOnScreen(fromLocation);
        to.getLocationOnScreen(toLocation);
        Rect result = new Rect(rect);
        result.offset(fromLocation[0] - toLocation[0], fromLocation[1] - toLocation[1]);
        return result;
    }
}
