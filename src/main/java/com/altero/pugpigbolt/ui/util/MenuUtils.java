/*
 * Adds menu items with icons that are always shown as actions, with optional icon tinting, and
 * dims the icon of a disabled item.
 */
package com.altero.pugpigbolt.ui.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.MenuItemCompat;

public class MenuUtils {
    public static MenuItem addMenuItem(Menu menu, int id, String title, Drawable icon) {
        return MenuUtils.addMenuItem(menu, id, title, icon, null);
    }
    public static MenuItem addMenuItem(Menu menu, int id, String title, Drawable icon, ColorStateList tintList) {
        // Only an AppCompat MenuBuilder can be told to show icons and be notified of changes;
        // other Menu types skip both steps.
        boolean shouldNotify = menu instanceof MenuBuilder;
        if(shouldNotify)
            ((MenuBuilder)menu).setOptionalIconsVisible(true);
        MenuItem item = menu.add(Menu.NONE, id, Menu.NONE, title);
        if(icon != null) {
            // The wrapper pads the icon by 4 dp on each side.
            InsetDrawable wrapper = new InsetDrawable(icon, Display.dpToPixels(4));
            item.setIcon(wrapper);
        }
        if(tintList != null) {
            MenuItemCompat.setIconTintList(item, tintList);
            // The refresh lets an already shown MenuBuilder pick up the new tint.
            if (shouldNotify)
                ((MenuBuilder)menu).onItemsChanged(true);
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return item;
    }

    public static void setEnabled(MenuItem menuItem, boolean value) {
        menuItem.setEnabled(value);
        // Alpha 63 out of 255 leaves a disabled icon at about a quarter of full opacity. Dimming
        // happens only when disabling.
        if(menuItem.getIcon() != null && !value)
            menuItem.getIcon().setAlpha(63);
    }
}
