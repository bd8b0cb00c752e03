/*
 * Carries the nine arguments of a web-content screen and moves them between a Bundle, a
 * SavedStateHandle and typed getters, keeping them all in one untyped HashMap keyed by the
 * argument names. fromBundle and fromSavedStateHandle read and check each key into that map, and
 * toBundle and toSavedStateHandle write the map back out with the same keys and defaults. Six keys
 * are required, and every required one except source is also refused when null; toolbarFont and
 * title default to null and is_unmanaged to false. The nested Builder keeps its own map with the
 * same keys and hands a copy of it to the private constructor in build().
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import com.altero.pugpigbolt.domain.ThemeColor;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Implements NavArgs so the navigation library can treat it as a screen's argument set. Both
 * constructors are private, so instances come only from fromBundle, fromSavedStateHandle or
 * Builder.build.
 */
public class WebContentFragmentArgs implements NavArgs {
    /**
     * Single store for every argument, keyed by the same strings used in Bundle and
     * SavedStateHandle. Whether a key is present matters apart from its value, because equals and
     * the to* methods check containsKey. The map is a raw type, so each getter casts on read, and
     * a wrongly typed entry fails only there with ClassCastException.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Starts with an empty map; only the two from* factories use it, and they then fill every key
     * or throw.
     */
    private WebContentFragmentArgs() {
    }

    @SuppressWarnings("unchecked")
    private WebContentFragmentArgs(HashMap argumentsMap) {
        // Copies the entries so that later changes to the builder's map do not reach this
        // instance; the values themselves are shared, not cloned.
        this.arguments.putAll(argumentsMap);
    }

    /**
     * Reads arguments that arrive as a Bundle. Each key is read, checked and copied into a new
     * instance, and the first failed check throws IllegalArgumentException, so a partly filled
     * instance is never returned.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public static WebContentFragmentArgs fromBundle(@NonNull Bundle bundle) {
        WebContentFragmentArgs __result = new WebContentFragmentArgs();
        // The class loader is set before any read so the Bundle can unmarshal application classes,
        // which the ThemeColor reads below may need.
        bundle.setClassLoader(WebContentFragmentArgs.class.getClassLoader());
        // Required keys are checked in declaration order, so a bundle missing several reports only
        // the first. For example, a bundle lacking both source and backgroundColour fails with the
        // message for source.
        if (bundle.containsKey("targetUri")) {
            String targetUri;
            targetUri = bundle.getString("targetUri");
            // Present but null is rejected just like absent, so targetUri in the map is never
            // null.
            if (targetUri == null) {
                throw new IllegalArgumentException("Argument \"targetUri\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("targetUri", targetUri);
        } else {
            throw new IllegalArgumentException("Required argument \"targetUri\" is missing and does not have an android:defaultValue");
        }
        // source must be present, but unlike the other required Strings its value is stored as
        // read, null included.
        if (bundle.containsKey("source")) {
            String source;
            source = bundle.getString("source");
            __result.arguments.put("source", source);
        } else {
            throw new IllegalArgumentException("Required argument \"source\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("analyticsScreenName")) {
            String analyticsScreenName;
            analyticsScreenName = bundle.getString("analyticsScreenName");
            if (analyticsScreenName == null) {
                throw new IllegalArgumentException("Argument \"analyticsScreenName\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("analyticsScreenName", analyticsScreenName);
        } else {
            throw new IllegalArgumentException("Required argument \"analyticsScreenName\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("backgroundColour")) {
            ThemeColor backgroundColour;
            // The test is on the class, not the value, so it gives the same answer on every call;
            // a Java enum passes because enums are Serializable. The cast then throws
            // ClassCastException if the key holds some other type.
            if (Parcelable.class.isAssignableFrom(ThemeColor.class) || Serializable.class.isAssignableFrom(ThemeColor.class)) {
                backgroundColour = (ThemeColor) bundle.get("backgroundColour");
            } else {
                throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
            // The null check comes after the type test, so a present key holding null gets this
            // far and is rejected here.
            if (backgroundColour == null) {
                throw new IllegalArgumentException("Argument \"backgroundColour\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("backgroundColour", backgroundColour);
        } else {
            throw new IllegalArgumentException("Required argument \"backgroundColour\" is missing and does not have an android:defaultValue");
        }
        // The tint colour goes through the same type test, read and null rejection as
        // backgroundColour.
        if (bundle.containsKey("toolbarTintColour")) {
            ThemeColor toolbarTintColour;
            if (Parcelable.class.isAssignableFrom(ThemeColor.class) || Serializable.class.isAssignableFrom(ThemeColor.class)) {
                toolbarTintColour = (ThemeColor) bundle.get("toolbarTintColour");
            } else {
                throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
            if (toolbarTintColour == null) {
                throw new IllegalArgumentException("Argument \"toolbarTintColour\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("toolbarTintColour", toolbarTintColour);
        } else {
            throw new IllegalArgumentException("Required argument \"toolbarTintColour\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("toolbarBackgroundColour")) {
            ThemeColor toolbarBackgroundColour;
            if (Parcelable.class.isAssignableFrom(ThemeColor.class) || Serializable.class.isAssignableFrom(ThemeColor.class)) {
                toolbarBackgroundColour = (ThemeColor) bundle.get("toolbarBackgroundColour");
            } else {
                throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
            if (toolbarBackgroundColour == null) {
                throw new IllegalArgumentException("Argument \"toolbarBackgroundColour\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("toolbarBackgroundColour", toolbarBackgroundColour);
        } else {
            throw new IllegalArgumentException("Required argument \"toolbarBackgroundColour\" is missing and does not have an android:defaultValue");
        }
        // From here on the keys are optional. An absent key is stored explicitly as null, or as
        // false for is_unmanaged, rather than left out, so the result always contains all nine
        // keys, and equals depends on that.
        if (bundle.containsKey("toolbarFont")) {
            String toolbarFont;
            toolbarFont = bundle.getString("toolbarFont");
            __result.arguments.put("toolbarFont", toolbarFont);
        } else {
            __result.arguments.put("toolbarFont", null);
        }
        if (bundle.containsKey("title")) {
            String title;
            title = bundle.getString("title");
            __result.arguments.put("title", title);
        } else {
            __result.arguments.put("title", null);
        }
        // A present key holding something other than a boolean also reads as false, since
        // Bundle.getBoolean returns its default on a type mismatch.
        if (bundle.containsKey("is_unmanaged")) {
            boolean isUnmanaged;
            isUnmanaged = bundle.getBoolean("is_unmanaged");
            __result.arguments.put("is_unmanaged", isUnmanaged);
        } else {
            __result.arguments.put("is_unmanaged", false);
        }
        // The result holds all nine keys; only source, toolbarFont and title can be null.
        return __result;
    }

    /**
     * Reads arguments from a SavedStateHandle with the same required keys, null rules, check order
     * and defaults as fromBundle.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public static WebContentFragmentArgs fromSavedStateHandle(
            @NonNull SavedStateHandle savedStateHandle) {
        // No class loader or Parcelable/Serializable test is needed here, because the handle
        // stores objects directly. Each get relies on an unchecked generic cast, so a value of the
        // wrong type throws ClassCastException at the assignment.
        WebContentFragmentArgs __result = new WebContentFragmentArgs();
        if (savedStateHandle.contains("targetUri")) {
            String targetUri;
            targetUri = savedStateHandle.get("targetUri");
            // Present-but-null is rejected here just as in fromBundle.
            if (targetUri == null) {
                throw new IllegalArgumentException("Argument \"targetUri\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("targetUri", targetUri);
        } else {
            throw new IllegalArgumentException("Required argument \"targetUri\" is missing and does not have an android:defaultValue");
        }
        // As in fromBundle, source must exist but may be null.
        if (savedStateHandle.contains("source")) {
            String source;
            source = savedStateHandle.get("source");
            __result.arguments.put("source", source);
        } else {
            throw new IllegalArgumentException("Required argument \"source\" is missing and does not have an android:defaultValue");
        }
        if (savedStateHandle.contains("analyticsScreenName")) {
            String analyticsScreenName;
            analyticsScreenName = savedStateHandle.get("analyticsScreenName");
            if (analyticsScreenName == null) {
                throw new IllegalArgumentException("Argument \"analyticsScreenName\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("analyticsScreenName", analyticsScreenName);
        } else {
            throw new IllegalArgumentException("Required argument \"analyticsScreenName\" is missing and does not have an android:defaultValue");
        }
        if (savedStateHandle.contains("backgroundColour")) {
            ThemeColor backgroundColour;
            backgroundColour = savedStateHandle.get("backgroundColour");
            if (backgroundColour == null) {
                throw new IllegalArgumentException("Argument \"backgroundColour\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("backgroundColour", backgroundColour);
        } else {
            throw new IllegalArgumentException("Required argument \"backgroundColour\" is missing and does not have an android:defaultValue");
        }
        if (savedStateHandle.contains("toolbarTintColour")) {
            ThemeColor toolbarTintColour;
            toolbarTintColour = savedStateHandle.get("toolbarTintColour");
            if (toolbarTintColour == null) {
                throw new IllegalArgumentException("Argument \"toolbarTintColour\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("toolbarTintColour", toolbarTintColour);
        } else {
            throw new IllegalArgumentException("Required argument \"toolbarTintColour\" is missing and does not have an android:defaultValue");
        }
        if (savedStateHandle.contains("toolbarBackgroundColour")) {
            ThemeColor toolbarBackgroundColour;
            toolbarBackgroundColour = savedStateHandle.get("toolbarBackgroundColour");
            if (toolbarBackgroundColour == null) {
                throw new IllegalArgumentException("Argument \"toolbarBackgroundColour\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("toolbarBackgroundColour", toolbarBackgroundColour);
        } else {
            throw new IllegalArgumentException("Required argument \"toolbarBackgroundColour\" is missing and does not have an android:defaultValue");
        }
        // Absent optional keys become explicit entries here too, so both factories give equal
        // results for the same values.
        if (savedStateHandle.contains("toolbarFont")) {
            String toolbarFont;
            toolbarFont = savedStateHandle.get("toolbarFont");
            __result.arguments.put("toolbarFont", toolbarFont);
        } else {
            __result.arguments.put("toolbarFont", null);
        }
        if (savedStateHandle.contains("title")) {
            String title;
            title = savedStateHandle.get("title");
            __result.arguments.put("title", title);
        } else {
            __result.arguments.put("title", null);
        }
        if (savedStateHandle.contains("is_unmanaged")) {
            boolean isUnmanaged;
            isUnmanaged = savedStateHandle.get("is_unmanaged");
            __result.arguments.put("is_unmanaged", isUnmanaged);
        } else {
            __result.arguments.put("is_unmanaged", false);
        }
        return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getTargetUri() {
        // Casts on read from the map. For instances from the shown factories and the Builder, this
        // key is always present and non-null, because every path that stores it rejects null.
        return (String) arguments.get("targetUri");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getSource() {
        // Returns whatever source was stored, which can be null because no path that stores it
        // checks for null.
        return (String) arguments.get("source");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getAnalyticsScreenName() {
        return (String) arguments.get("analyticsScreenName");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ThemeColor getBackgroundColour() {
        // ThemeColor entries are never null for instances from the shown paths, since every path
        // that stores them rejects null.
        return (ThemeColor) arguments.get("backgroundColour");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ThemeColor getToolbarTintColour() {
        return (ThemeColor) arguments.get("toolbarTintColour");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ThemeColor getToolbarBackgroundColour() {
        return (ThemeColor) arguments.get("toolbarBackgroundColour");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getToolbarFont() {
        // Null when toolbarFont was absent from the source or never set on the Builder; a missing
        // key and a stored null read the same here.
        return (String) arguments.get("toolbarFont");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getTitle() {
        // Same as getToolbarFont: an absent key and a stored null both give null.
        return (String) arguments.get("title");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsUnmanaged() {
        // An absent key reads as false, the same default that toBundle writes. fromBundle,
        // fromSavedStateHandle and setIsUnmanaged store a value, but the Builder constructor does not.
        return Boolean.TRUE.equals(arguments.get("is_unmanaged"));
    }

    /**
     * Builds a fresh Bundle on each call, so changing the returned Bundle does not affect these
     * args.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle toBundle() {
        // Required keys are written only when present in the map, while the three optional keys
        // are always written, with null or false when absent. A Builder-made instance that never
        // called setTitle therefore still yields a title entry.
        Bundle __result = new Bundle();
        if (arguments.containsKey("targetUri")) {
            String targetUri = (String) arguments.get("targetUri");
            __result.putString("targetUri", targetUri);
        }
        if (arguments.containsKey("source")) {
            String source = (String) arguments.get("source");
            __result.putString("source", source);
        }
        if (arguments.containsKey("analyticsScreenName")) {
            String analyticsScreenName = (String) arguments.get("analyticsScreenName");
            __result.putString("analyticsScreenName", analyticsScreenName);
        }
        if (arguments.containsKey("backgroundColour")) {
            ThemeColor backgroundColour = (ThemeColor) arguments.get("backgroundColour");
            // The branch is fixed by what ThemeColor implements, so all three colours use the same
            // put method. A null value takes the putParcelable route and stores null under the
            // key, and fromBundle would then reject that key.
            if (Parcelable.class.isAssignableFrom(ThemeColor.class) || backgroundColour == null) {
                __result.putParcelable("backgroundColour", (Parcelable) Parcelable.class.cast(backgroundColour));
            } else if (Serializable.class.isAssignableFrom(ThemeColor.class)) {
                __result.putSerializable("backgroundColour", (Serializable) Serializable.class.cast(backgroundColour));
            } else {
                throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        }
        if (arguments.containsKey("toolbarTintColour")) {
            ThemeColor toolbarTintColour = (ThemeColor) arguments.get("toolbarTintColour");
            if (Parcelable.class.isAssignableFrom(ThemeColor.class) || toolbarTintColour == null) {
                __result.putParcelable("toolbarTintColour", (Parcelable) Parcelable.class.cast(toolbarTintColour));
            } else if (Serializable.class.isAssignableFrom(ThemeColor.class)) {
                __result.putSerializable("toolbarTintColour", (Serializable) Serializable.class.cast(toolbarTintColour));
            } else {
                throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        }
        if (arguments.containsKey("toolbarBackgroundColour")) {
            ThemeColor toolbarBackgroundColour = (ThemeColor) arguments.get("toolbarBackgroundColour");
            if (Parcelable.class.isAssignableFrom(ThemeColor.class) || toolbarBackgroundColour == null) {
                __result.putParcelable("toolbarBackgroundColour", (Parcelable) Parcelable.class.cast(toolbarBackgroundColour));
            } else if (Serializable.class.isAssignableFrom(ThemeColor.class)) {
                __result.putSerializable("toolbarBackgroundColour", (Serializable) Serializable.class.cast(toolbarBackgroundColour));
            } else {
                throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        }
        if (arguments.containsKey("toolbarFont")) {
            String toolbarFont = (String) arguments.get("toolbarFont");
            __result.putString("toolbarFont", toolbarFont);
        } else {
            // Writing an explicit null keeps the key present, so fromBundle on this Bundle stores
            // title as a null entry. For a Builder-made instance that never set title, that entry
            // is new, so the round-tripped args do not equal the original even though getTitle
            // returns null for both.
            __result.putString("toolbarFont", null);
        }
        if (arguments.containsKey("title")) {
            String title = (String) arguments.get("title");
            __result.putString("title", title);
        } else {
            __result.putString("title", null);
        }
        if (arguments.containsKey("is_unmanaged")) {
            // Unboxes the stored Boolean; setIsUnmanaged and both factories store a boxed boolean
            // here.
            boolean isUnmanaged = (boolean) arguments.get("is_unmanaged");
            __result.putBoolean("is_unmanaged", isUnmanaged);
        } else {
            __result.putBoolean("is_unmanaged", false);
        }
        return __result;
    }

    /**
     * Writes into a new SavedStateHandle with the same key set, presence rules and defaults as
     * toBundle, so fromSavedStateHandle can read the result back.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public SavedStateHandle toSavedStateHandle() {
        SavedStateHandle __result = new SavedStateHandle();
        if (arguments.containsKey("targetUri")) {
            String targetUri = (String) arguments.get("targetUri");
            __result.set("targetUri", targetUri);
        }
        if (arguments.containsKey("source")) {
            String source = (String) arguments.get("source");
            __result.set("source", source);
        }
        if (arguments.containsKey("analyticsScreenName")) {
            String analyticsScreenName = (String) arguments.get("analyticsScreenName");
            __result.set("analyticsScreenName", analyticsScreenName);
        }
        if (arguments.containsKey("backgroundColour")) {
            ThemeColor backgroundColour = (ThemeColor) arguments.get("backgroundColour");
            // As in toBundle, the branch depends only on ThemeColor's type. set takes any type, so
            // the casts only check the value's type before it is stored.
            if (Parcelable.class.isAssignableFrom(ThemeColor.class) || backgroundColour == null) {
                __result.set("backgroundColour", (Parcelable) Parcelable.class.cast(backgroundColour));
            } else if (Serializable.class.isAssignableFrom(ThemeColor.class)) {
                __result.set("backgroundColour", (Serializable) Serializable.class.cast(backgroundColour));
            } else {
                throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        }
        if (arguments.containsKey("toolbarTintColour")) {
            ThemeColor toolbarTintColour = (ThemeColor) arguments.get("toolbarTintColour");
            if (Parcelable.class.isAssignableFrom(ThemeColor.class) || toolbarTintColour == null) {
                __result.set("toolbarTintColour", (Parcelable) Parcelable.class.cast(toolbarTintColour));
            } else if (Serializable.class.isAssignableFrom(ThemeColor.class)) {
                __result.set("toolbarTintColour", (Serializable) Serializable.class.cast(toolbarTintColour));
            } else {
                throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        }
        if (arguments.containsKey("toolbarBackgroundColour")) {
            ThemeColor toolbarBackgroundColour = (ThemeColor) arguments.get("toolbarBackgroundColour");
            if (Parcelable.class.isAssignableFrom(ThemeColor.class) || toolbarBackgroundColour == null) {
                __result.set("toolbarBackgroundColour", (Parcelable) Parcelable.class.cast(toolbarBackgroundColour));
            } else if (Serializable.class.isAssignableFrom(ThemeColor.class)) {
                __result.set("toolbarBackgroundColour", (Serializable) Serializable.class.cast(toolbarBackgroundColour));
            } else {
                throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        }
        if (arguments.containsKey("toolbarFont")) {
            String toolbarFont = (String) arguments.get("toolbarFont");
            __result.set("toolbarFont", toolbarFont);
        } else {
            __result.set("toolbarFont", null);
        }
        if (arguments.containsKey("title")) {
            String title = (String) arguments.get("title");
            __result.set("title", title);
        } else {
            __result.set("title", null);
        }
        if (arguments.containsKey("is_unmanaged")) {
            boolean isUnmanaged = (boolean) arguments.get("is_unmanaged");
            __result.set("is_unmanaged", isUnmanaged);
        } else {
            __result.set("is_unmanaged", false);
        }
        return __result;
    }

    @Override
    public boolean equals(Object object) {
        // Identity short-cut first, then an exact class match, so an instance of a subclass never
        // equals an instance of this class.
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        WebContentFragmentArgs that = (WebContentFragmentArgs) object;
        // Each argument is compared in two steps: key presence first, then the getter values with
        // null-safe equals. Presence counts on its own, so a Builder-made instance that never
        // called setTitle differs from one made by fromBundle without a title key, because
        // fromBundle stores title as an explicit null.
        if (arguments.containsKey("targetUri") != that.arguments.containsKey("targetUri")) {
            return false;
        }
        if (getTargetUri() != null ? !getTargetUri().equals(that.getTargetUri()) : that.getTargetUri() != null) {
            return false;
        }
        if (arguments.containsKey("source") != that.arguments.containsKey("source")) {
            return false;
        }
        if (getSource() != null ? !getSource().equals(that.getSource()) : that.getSource() != null) {
            return false;
        }
        if (arguments.containsKey("analyticsScreenName") != that.arguments.containsKey("analyticsScreenName")) {
            return false;
        }
        if (getAnalyticsScreenName() != null ? !getAnalyticsScreenName().equals(that.getAnalyticsScreenName()) : that.getAnalyticsScreenName() != null) {
            return false;
        }
        if (arguments.containsKey("backgroundColour") != that.arguments.containsKey("backgroundColour")) {
            return false;
        }
        if (getBackgroundColour() != null ? !getBackgroundColour().equals(that.getBackgroundColour()) : that.getBackgroundColour() != null) {
            return false;
        }
        if (arguments.containsKey("toolbarTintColour") != that.arguments.containsKey("toolbarTintColour")) {
            return false;
        }
        if (getToolbarTintColour() != null ? !getToolbarTintColour().equals(that.getToolbarTintColour()) : that.getToolbarTintColour() != null) {
            return false;
        }
        if (arguments.containsKey("toolbarBackgroundColour") != that.arguments.containsKey("toolbarBackgroundColour")) {
            return false;
        }
        if (getToolbarBackgroundColour() != null ? !getToolbarBackgroundColour().equals(that.getToolbarBackgroundColour()) : that.getToolbarBackgroundColour() != null) {
            return false;
        }
        if (arguments.containsKey("toolbarFont") != that.arguments.containsKey("toolbarFont")) {
            return false;
        }
        if (getToolbarFont() != null ? !getToolbarFont().equals(that.getToolbarFont()) : that.getToolbarFont() != null) {
            return false;
        }
        if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
            return false;
        }
        if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
            return false;
        }
        // Presence is compared before the value here too, because getIsUnmanaged reads an absent
        // key and a stored false the same way.
        if (arguments.containsKey("is_unmanaged") != that.arguments.containsKey("is_unmanaged")) {
            return false;
        }
        if (getIsUnmanaged() != that.getIsUnmanaged()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the nine getter values in declaration order with multiplier 31, counting null as 0
        // and the flag as 1 or 0. Key presence is ignored, so args that equals separates only by
        // presence share a hash, which the equals/hashCode contract allows. With targetUri "a",
        // the first step gives 31*1 + 97 = 128.
        int result = 1;
        result = 31 * result + (getTargetUri() != null ? getTargetUri().hashCode() : 0);
        result = 31 * result + (getSource() != null ? getSource().hashCode() : 0);
        result = 31 * result + (getAnalyticsScreenName() != null ? getAnalyticsScreenName().hashCode() : 0);
        result = 31 * result + (getBackgroundColour() != null ? getBackgroundColour().hashCode() : 0);
        result = 31 * result + (getToolbarTintColour() != null ? getToolbarTintColour().hashCode() : 0);
        result = 31 * result + (getToolbarBackgroundColour() != null ? getToolbarBackgroundColour().hashCode() : 0);
        result = 31 * result + (getToolbarFont() != null ? getToolbarFont().hashCode() : 0);
        result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
        result = 31 * result + (getIsUnmanaged() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Built from the getters, so an absent key and a stored null both print as null.
        return "WebContentFragmentArgs{"
                + "targetUri=" + getTargetUri()
                + ", source=" + getSource()
                + ", analyticsScreenName=" + getAnalyticsScreenName()
                + ", backgroundColour=" + getBackgroundColour()
                + ", toolbarTintColour=" + getToolbarTintColour()
                + ", toolbarBackgroundColour=" + getToolbarBackgroundColour()
                + ", toolbarFont=" + getToolbarFont()
                + ", title=" + getTitle()
                + ", isUnmanaged=" + getIsUnmanaged()
                + "}";
    }

    /**
     * Mutable counterpart used to create or modify args. Each setter writes into the builder's own
     * map and returns the builder for chaining, and build copies that map into a new instance.
     */
    public static final class Builder {
        /**
         * Holds only the keys set so far, so optional keys that were never set stay absent rather
         * than null.
         */
        private final HashMap arguments = new HashMap();

        public Builder(WebContentFragmentArgs original) {
            // Starts from every key of original, including which optional keys are present, and
            // later setters change only this copy.
            this.arguments.putAll(original.arguments);
        }

        @SuppressWarnings("unchecked")
        public Builder(@NonNull String targetUri, @NonNull String source,
                @NonNull String analyticsScreenName, @NonNull ThemeColor backgroundColour,
                @NonNull ThemeColor toolbarTintColour, @NonNull ThemeColor toolbarBackgroundColour) {
            // Checks run in parameter order and stop at the first null; the constructor then
            // throws, so the half-filled builder is never returned. source is stored without a
            // check, as in the factories.
            if (targetUri == null) {
                throw new IllegalArgumentException("Argument \"targetUri\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("targetUri", targetUri);
            this.arguments.put("source", source);
            if (analyticsScreenName == null) {
                throw new IllegalArgumentException("Argument \"analyticsScreenName\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("analyticsScreenName", analyticsScreenName);
            if (backgroundColour == null) {
                throw new IllegalArgumentException("Argument \"backgroundColour\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("backgroundColour", backgroundColour);
            if (toolbarTintColour == null) {
                throw new IllegalArgumentException("Argument \"toolbarTintColour\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("toolbarTintColour", toolbarTintColour);
            if (toolbarBackgroundColour == null) {
                throw new IllegalArgumentException("Argument \"toolbarBackgroundColour\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("toolbarBackgroundColour", toolbarBackgroundColour);
        }

        @NonNull
        public WebContentFragmentArgs build() {
            // The constructor copies the map, so setter calls after build do not alter the
            // returned args, and one builder can build several variants.
            WebContentFragmentArgs result = new WebContentFragmentArgs(arguments);
            return result;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public Builder setTargetUri(@NonNull String targetUri) {
            // Same null rule as the factories, so a builder can never hold a null targetUri.
            if (targetUri == null) {
                throw new IllegalArgumentException("Argument \"targetUri\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("targetUri", targetUri);
            return this;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public Builder setSource(@NonNull String source) {
            // No null check, matching how the factories treat source.
            this.arguments.put("source", source);
            return this;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public Builder setAnalyticsScreenName(@NonNull String analyticsScreenName) {
            if (analyticsScreenName == null) {
                throw new IllegalArgumentException("Argument \"analyticsScreenName\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("analyticsScreenName", analyticsScreenName);
            return this;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public Builder setBackgroundColour(@NonNull ThemeColor backgroundColour) {
            if (backgroundColour == null) {
                throw new IllegalArgumentException("Argument \"backgroundColour\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("backgroundColour", backgroundColour);
            return this;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public Builder setToolbarTintColour(@NonNull ThemeColor toolbarTintColour) {
            if (toolbarTintColour == null) {
                throw new IllegalArgumentException("Argument \"toolbarTintColour\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("toolbarTintColour", toolbarTintColour);
            return this;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public Builder setToolbarBackgroundColour(@NonNull ThemeColor toolbarBackgroundColour) {
            if (toolbarBackgroundColour == null) {
                throw new IllegalArgumentException("Argument \"toolbarBackgroundColour\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("toolbarBackgroundColour", toolbarBackgroundColour);
            return this;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public Builder setToolbarFont(@Nullable String toolbarFont) {
            // Null is accepted and stored as an entry, which makes the key present; for equals,
            // that differs from never calling this method.
            this.arguments.put("toolbarFont", toolbarFont);
            return this;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public Builder setTitle(@Nullable String title) {
            // Same as setToolbarFont: a null title is stored and makes the key present.
            this.arguments.put("title", title);
            return this;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        public Builder setIsUnmanaged(boolean isUnmanaged) {
            // The flag is stored boxed; an absent key reads as false.
            this.arguments.put("is_unmanaged", isUnmanaged);
            return this;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getTargetUri() {
            // The Builder's getters read its current map, so they reflect the setters called so
            // far and return null for optional keys never set.
            return (String) arguments.get("targetUri");
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getSource() {
            return (String) arguments.get("source");
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getAnalyticsScreenName() {
            return (String) arguments.get("analyticsScreenName");
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public ThemeColor getBackgroundColour() {
            return (ThemeColor) arguments.get("backgroundColour");
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public ThemeColor getToolbarTintColour() {
            return (ThemeColor) arguments.get("toolbarTintColour");
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public ThemeColor getToolbarBackgroundColour() {
            return (ThemeColor) arguments.get("toolbarBackgroundColour");
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public String getToolbarFont() {
            return (String) arguments.get("toolbarFont");
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public String getTitle() {
            return (String) arguments.get("title");
        }

        @SuppressWarnings("unchecked")
        public boolean getIsUnmanaged() {
            // False when the key is absent or holds false; only a stored true gives true.
            return Boolean.TRUE.equals(arguments.get("is_unmanaged"));
        }
    }
}
