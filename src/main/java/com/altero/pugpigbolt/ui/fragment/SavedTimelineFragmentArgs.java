/*
 * Wraps one Bundle holding group, sub_group and is_root. fromBundle and the Builder both start
 * from defaults(), so each key has a value, and the getters read straight from that bundle.
 * toBundle and build hand out copies, so callers never hold the stored bundle.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

/**
 * The navigation arguments of the saved-stories tab (SavedTimelineFragment), under the navigation graph's keys; absent optional
 * arguments take their defaults.
 */
public class SavedTimelineFragmentArgs implements NavArgs {
    private final Bundle bundle;

    private SavedTimelineFragmentArgs(Bundle bundle) {
        this.bundle = bundle;
    }

    @NonNull
    public static SavedTimelineFragmentArgs fromBundle(@NonNull Bundle bundle) {
        // Values read from a bundle that was parcelled are unmarshalled with this app's class
        // loader.
        bundle.setClassLoader(SavedTimelineFragmentArgs.class.getClassLoader());
        Bundle args = new Bundle();
        // group may be absent, taking "UNKNOWN", but a key present with null is rejected.
        if (bundle.containsKey("group") && bundle.get("group") == null) throw new IllegalArgumentException("Argument \"group\" is marked as non-null but was passed a null value.");
        args.putAll(defaults());
        // Given values overwrite the defaults, and any extra keys are copied in as well.
        args.putAll(bundle);
        return new SavedTimelineFragmentArgs(args);
    }

    private static Bundle defaults() {
        Bundle bundle = new Bundle();
        bundle.putString("group", "UNKNOWN");
        bundle.putString("sub_group", null);
        bundle.putBoolean("is_root", false);
        return bundle;
    }

    public String getGroup() {
        return bundle.getString("group");
    }

    public String getSubGroup() {
        return bundle.getString("sub_group");
    }

    public boolean getIsRoot() {
        return bundle.getBoolean("is_root");
    }

    @NonNull
    public Bundle toBundle() {
        return new Bundle(bundle);
    }

    public static class Builder {
        private final Bundle bundle = defaults();

        public Builder() {
        }

        @NonNull
        public Builder setGroup(@NonNull String group) {
            // The annotation alone does not stop a null at runtime, so it is checked here.
            if (group == null) throw new IllegalArgumentException("Argument \"group\" is marked as non-null but was passed a null value.");
            bundle.putString("group", group);
            return this;
        }

        @NonNull
        public Builder setSubGroup(String subGroup) {
            bundle.putString("sub_group", subGroup);
            return this;
        }

        @NonNull
        public Builder setIsRoot(boolean isRoot) {
            bundle.putBoolean("is_root", isRoot);
            return this;
        }

        @NonNull
        public SavedTimelineFragmentArgs build() {
            // A copy, so setter calls after build do not change the built arguments.
            return new SavedTimelineFragmentArgs(new Bundle(bundle));
        }
    }
}
