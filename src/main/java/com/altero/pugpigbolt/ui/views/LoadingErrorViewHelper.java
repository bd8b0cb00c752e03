/*
 * Binds the panel's title, message and retry views once and styles them from the theme, then
 * toggles the panel. displayError fills the message, shows or hides the retry button and makes the
 * panel visible, fading it in only when it was hidden; hide removes it at once. Each call first
 * cancels any running fade, so an earlier fade can't keep changing the alpha.
 */
package com.altero.pugpigbolt.ui.views;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Drives an error panel (a view_loading_error include): a title, the error message and a retry
 * button, styled with the theme's timeline_error values. The panel starts hidden; callers set
 * the retry button's click listener.
 */
public class LoadingErrorViewHelper {

    private static final long FADE_DURATION_MS = 250;

    public final View errorView;
    public final Button retryButton;
    private final TextView titleView;
    private final TextView messageView;

    public LoadingErrorViewHelper(View errorRoot, String title, String retryText) {
        errorView = errorRoot;
        titleView = errorRoot.findViewById(R.id.loading_error_title);
        messageView = errorRoot.findViewById(R.id.loading_error_message);
        retryButton = errorRoot.findViewById(R.id.loading_error_retry);

        titleView.setText(title);
        // An empty or null title removes its view, so the panel begins with the message.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        retryButton.setText(retryText);

        BoltTheme theme = App.getTheme();
        titleView.setTextColor(theme.getTimeline_error_intro_text_colour());
        messageView.setTextColor(theme.getTimeline_error_description_text_colour());
        retryButton.setTextColor(theme.getTimeline_error_retry_button_tint_colour());
        retryButton.setBackgroundTintList(ColorStateList.valueOf(theme.getTimeline_error_retry_button_background_colour()));
        // A font is set only when the theme gives one; otherwise the layout's typeface stays.
        if (theme.getTimeline_error_intro_font() != null) titleView.setTypeface(theme.getTimeline_error_intro_font());
        if (theme.getTimeline_error_description_font() != null) messageView.setTypeface(theme.getTimeline_error_description_font());
        if (theme.getTimeline_error_retry_button_font() != null) retryButton.setTypeface(theme.getTimeline_error_retry_button_font());

        errorView.setVisibility(View.GONE);
    }

    public void displayError(String message, boolean showRetry) {
        // Defaults to fading in.
        displayError(message, showRetry, true);
    }

    /** Shows the panel with the message; with animated it fades in, otherwise it appears at once. */
    public void displayError(String message, boolean showRetry, boolean animated) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        retryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
        errorView.animate().cancel();
        // Fades only from hidden: a second error while the panel shows just swaps the text instead
        // of blinking through alpha 0.
        if (animated && errorView.getVisibility() != View.VISIBLE) {
            errorView.setAlpha(0f);
            errorView.setVisibility(View.VISIBLE);
            // A view's animator keeps its listener between animations, so clearing it stops an
            // earlier listener from running when this fade ends.
            errorView.animate().alpha(1f).setDuration(FADE_DURATION_MS).setListener(null);
        } else {
            // Resetting alpha covers a fade-in cancelled midway just above.
            errorView.setAlpha(1f);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        errorView.animate().cancel();
        // Alpha is reset so a later unanimated display isn't left part-transparent by a cancelled
        // fade.
        errorView.setAlpha(1f);
        errorView.setVisibility(View.GONE);
    }
}
