package com.altero.pugpigbolt.ui.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;

import androidx.core.graphics.ColorUtils;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * Covers content that is still loading with a mask in the screen's background colour and a
 * spinning progress indicator in its centre; hiding fades the mask out.
 */
public class LoadingMaskHelper {

    private static final long FADE_DURATION_MS = 250;
    private static final int SPINNER_SIZE_DP = 40;

    private View mask;
    private final CircularProgressDrawable spinner;

    public LoadingMaskHelper(View mask, int backgroundColour) {
        this.mask = mask;
        spinner = new CircularProgressDrawable(mask.getContext());
        spinner.setStyle(CircularProgressDrawable.DEFAULT);
        // The spinner contrasts with the mask: dark on light backgrounds, light on dark ones.
        int spinnerColour = ColorUtils.calculateLuminance(backgroundColour | 0xFF000000) > 0.5
                ? Color.argb(0x80, 0, 0, 0) : Color.argb(0x80, 0xFF, 0xFF, 0xFF);
        spinner.setColorSchemeColors(spinnerColour);

        LayerDrawable background = new LayerDrawable(new Drawable[]{new ColorDrawable(backgroundColour), spinner});
        int size = Display.dpToPixels(SPINNER_SIZE_DP);
        background.setLayerSize(1, size, size);
        background.setLayerGravity(1, Gravity.CENTER);
        mask.setBackground(background);
        mask.setClickable(true);
    }

    public void show() {
        if (mask == null) return;
        mask.animate().cancel();
        mask.setAlpha(1f);
        mask.setVisibility(View.VISIBLE);
        spinner.start();
    }

    public void hide() {
        if (mask == null || mask.getVisibility() != View.VISIBLE) return;
        final View fading = mask;
        fading.animate().cancel();
        fading.animate().alpha(0f).setDuration(FADE_DURATION_MS).setListener(new AnimatorListener() {
            @Override
            public void onAnimationFinish() {
                fading.setVisibility(View.GONE);
                fading.setAlpha(1f);
                spinner.stop();
            }
        });
    }

    /** Stops the spinner and lets go of the mask view; the helper does nothing afterwards. */
    public void destroy() {
        if (mask == null) return;
        mask.animate().setListener(null).cancel();
        spinner.stop();
        mask.setBackground(null);
        mask = null;
    }
}
