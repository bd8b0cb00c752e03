package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The settings tab, built from the shipped config's settings menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTabTest {

    private static RecyclerView openSettings(TabContainerActivity activity) {
        activity.<BottomNavigationView>findViewById(R.id.start_bottom_nav).setSelectedItemId(App.getConfig().tab("settings").id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("tab:settings");
        Fragment root = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(root instanceof SettingsFragment);
        return root.requireView().findViewById(R.id.settings_list);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || (view instanceof TextView && text.contentEquals(((TextView) view).getText())))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The bottom bar opens the settings tab, which lists the config's menu under its sections. */
    @Test
    public void settingsTabShowsTheConfiguredMenu() {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        RecyclerView list = openSettings(activity);

        assertNotNull(find(list, TextView.class, "Display"));
        assertNotNull(find(list, TextView.class, "Text size"));
        assertNotNull(find(list, MaterialButton.class, "Double page"));
    }

    /** Letting go of the text size slider stores the size as an offset from 100 % and shows it. */
    @Test
    public void textSizeSliderStoresTheOffsetFromNormalSize() {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        RecyclerView list = openSettings(activity);
        SeekBar slider = find(list, SeekBar.class, null);
        View row = (View) slider.getParent();
        TextView value = row.findViewById(R.id.preference_value);
        assertEquals("100%", value.getText().toString());

        // a tap at the right end of the slider: the theme's largest size, 150 %
        float x = slider.getWidth() - slider.getPaddingRight();
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));

        assertEquals(50, App.userTextSizeSetting());
        assertEquals("150%", value.getText().toString());
    }

    /** The page layout choice is kept: the next settings screen starts on the chosen button. */
    @Test
    public void pageLayoutChoiceIsKept() {
        RecyclerView list = openSettings(Robolectric.buildActivity(TabContainerActivity.class).setup().get());
        assertTrue(App.userAllowSpreadsSetting());

        find(list, MaterialButton.class, "Single page").performClick();
        assertFalse(App.userAllowSpreadsSetting());

        RecyclerView next = openSettings(Robolectric.buildActivity(TabContainerActivity.class).setup().get());
        assertTrue(find(next, MaterialButton.class, "Single page").isChecked());
        assertFalse(find(next, MaterialButton.class, "Double page").isChecked());
    }
}
