/*
 * Settings row with a slider that picks the app's active font size. Each bind styles the title,
 * icons and slider from the fragment's theme. The slider's range and starting position come from
 * the fragment's config.fontSizes list. Moving the slider maps its value to an index in that list,
 * and the chosen size is stored through App.setActiveFontSize.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceViewHolder;

import com.google.android.material.slider.Slider;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.util.StringUtils;

class TextSizePreference extends SettingsFragment.SettingsPreference {
    /**
     * Supplies both the theme used for styling and the config whose fontSizes list sets the
     * slider's range.
     */
    final SettingsFragment settingsFragment;

    TextSizePreference(SettingsFragment settingsFragment, Context context) {
        super(context);
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // general initialisation
        TextView textView = (TextView) holder.findViewById(android.R.id.title);
        textView.setTypeface(settingsFragment.theme.getSettings_list_row_title_font());
        textView.setTextColor(settingsFragment.theme.getSettings_list_row_title_font_colour());

        // A single tint colour is shared by the smaller and larger icons so the two match.
        int tintColour = settingsFragment.theme.getSettings_textresize_image_tint_colour();

        // Initialize images
        ImageView imageIcon = (ImageView) holder.findViewById(R.id.settings_textresize_icon_smaller);
        imageIcon.setImageDrawable(BoltTheme.getTintedDrawable(
                settingsFragment.theme.getSettings_textresize_smaller_image(), tintColour));

        imageIcon = (ImageView) holder.findViewById(R.id.settings_textresize_icon_larger);
        imageIcon.setImageDrawable(BoltTheme.getTintedDrawable(
                settingsFragment.theme.getSettings_textresize_larger_image(), tintColour));

        // Font size selector
        Slider selector = (Slider)holder.findViewById(R.id.settings_textresize_selector);

        selector.setTrackTintList(ColorStateList.valueOf(
                settingsFragment.theme.getSettings_textresize_slider_tint_colour()));
        // The tick colour comes from the global App theme's row background rather than from the
        // fragment's theme.
        selector.setTickTintList(ColorStateList.valueOf(App.getTheme().getSettings_list_row_backgroundColour()));
        selector.setThumbTintList(ColorStateList.valueOf(
                settingsFragment.theme.getSettings_textresize_slider_thumb_colour()));

        selector.setValueFrom(0);
        // Clamped at one so an empty or single size list still gives a valid range; with three
        // sizes the slider runs 0 to 2.
        selector.setValueTo(Math.max(settingsFragment.config.fontSizes.size()-1, 1));

        // The slider starts at the list index of the current active size, as resolved by
        // config.fontSizeIndexForSize.
        selector.setValue(settingsFragment.config.fontSizeIndexForSize(App.activeFontSize()));
        selector.setContentDescription(StringUtils.getLocalisableString(R.string.settings_textsize_accessibility,
                App.activeFontSize()));

        selector.addOnChangeListener(this::onFontSizeChanged);
        selector.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch (@NonNull Slider slider) {
                // A vibration on touch start gives feedback before any value changes.
                AppUtils.vibrate();
            }

            @Override
            public void onStopTrackingTouch (@NonNull Slider slider) {
            }
        });

        selector.setLabelFormatter(this::formatFontSizeLabel);
    }

    /**
     * Applies a slider value as the active font size and refreshes the accessibility text to name
     * the new size.
     */
    private void onFontSizeChanged(@NonNull Slider slider, float value, boolean fromUser) {
        // The cast truncates, so a value of 1.7 reads as index 1.
        int index = (int) value;
        // This bound matters because valueTo is clamped to at least 1: with one size, index 1 is
        // ignored, and with an empty list nothing is ever set.
        if (index < settingsFragment.config.fontSizes.size()) {
            App.setActiveFontSize(settingsFragment.config.fontSizes.get(index));
            slider.setContentDescription(
                    StringUtils.getLocalisableString(
                            R.string.settings_textsize_accessibility,
                            App.activeFontSize()
                    )
            );
            // The vibration happens only when a valid size was applied.
            AppUtils.vibrate();
        }
    }

    /**
     * Gives the slider's label for a position, for example "16" at value 2.0 when the sizes are
     * 12, 14 and 16.
     */
    private String formatFontSizeLabel(float value) {
        int index = (int)value;
        if (index < settingsFragment.config.fontSizes.size()) {
            return (String.valueOf(settingsFragment.config.fontSizes.get(index)));
        } else {
            // An empty label covers the extra position left by clamping the range, where the list
            // has no entry.
            return ("");
        }
    }
}
