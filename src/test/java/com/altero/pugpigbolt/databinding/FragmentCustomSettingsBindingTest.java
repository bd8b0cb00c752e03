package com.altero.pugpigbolt.databinding;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltTheme;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FragmentCustomSettingsBindingTest {

    @Test
    public void executeBindingsColoursTheViewsFromTheTheme() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        FragmentCustomSettingsBinding binding = FragmentCustomSettingsBinding.inflate(LayoutInflater.from(context));
        BoltTheme theme = themeWithColours();

        binding.setTheme(theme);
        binding.executePendingBindings();

        assertEquals(0xFF101010, ((ColorDrawable) binding.getRoot().getBackground()).getColor());
        assertEquals(0xFF202020, ((ColorDrawable) binding.toolbar.getBackground()).getColor());
        assertEquals(0xFF404040, binding.tipResetButton.getCurrentTextColor());
        assertEquals(0xFF505050, binding.clearCache.getBackgroundTintList().getDefaultColor());
        // The id-only views are bound too, from the layout's ids.
        assertEquals(R.id.log_level, binding.logLevel.getId());
    }

    /** The shipped theme with a distinct colour for each value the layout binds. */
    private static BoltTheme themeWithColours() {
        BoltBundle shipped = BoltBundle.activeBundle;
        BoltBundle bundle = new BoltBundle(App.getContext(), BoltBundle.SHIPPED_PATH) {
            @Override
            public String getFileAsString(String path) {
                String text = shipped.getFileAsString(path);
                if (!path.equals("theme.json")) return text;
                try {
                    JSONObject file = new JSONObject(text);
                    file.getJSONObject("theme")
                            .put("settings_backgroundColour", "#101010")
                            .put("settings_toolbar_backgroundColour", "#202020")
                            .put("sign_in_sign_in_button_text_colour", "#404040")
                            .put("sign_in_sign_in_button_background_colour", "#505050");
                    return file.toString();
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        };
        return new BoltTheme(bundle, App.getConfig(), "theme.json");
    }
}
