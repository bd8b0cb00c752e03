package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorefrontGroupFragmentArgsTest {

    /** The group is required; the optional arguments take the graph's defaults, and the bundle holds a null filter when unset. */
    @Test
    public void requiresTheGroupAndFillsDefaults() {
        assertThrows(IllegalArgumentException.class, () -> StorefrontGroupFragmentArgs.fromBundle(new Bundle()));

        Bundle given = new Bundle();
        given.putString("group", "editions");
        StorefrontGroupFragmentArgs args = StorefrontGroupFragmentArgs.fromBundle(given);
        assertEquals("{}", args.getParams());
        assertFalse(args.getIsRoot());

        Bundle saved = new StorefrontGroupFragmentArgs.Builder("editions").setIsRoot(true).build().toBundle();
        assertTrue(saved.containsKey("filter"));
        assertNull(saved.getString("filter"));
        assertTrue(StorefrontGroupFragmentArgs.fromBundle(saved).getIsRoot());
    }
}
