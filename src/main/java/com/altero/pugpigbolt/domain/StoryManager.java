package com.altero.pugpigbolt.domain;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.util.FileExtKt;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The user's saved stories, newest first, kept as their feed JSON in filesDir/saved_stories.json.
 * A story is identified by its absolute URL. Each change is tracked in analytics and broadcast as
 * SavedTimelineUpdated.
 */
public final class StoryManager {
    /**
     * The feed id handed out by getSavedFeedId; it names the saved list as a feed, not a file.
     */
    private static final String SAVED_FEED_ID = "saved";
    private static final String FILE_NAME = "saved_stories.json";

    private StoryManager() {}

    /** The feed id of the locally built saved-stories feed. */
    public static String getSavedFeedId() {
        return SAVED_FEED_ID;
    }

    /** Copies of the saved stories, newest first. */
    public static synchronized JSONArray getMarkedUpSavedStories() {
        // Callers get a fresh parse of the stored JSON, so changing the result never changes the
        // file.
        return JSONUtils.parseArray(load().toString());
    }

    public static synchronized boolean isSaved(Story story) {
        return indexOf(load(), story) >= 0;
    }

    public static void addToSaved(Story story, int index) {
        addToSaved(story, index, null);
    }

    /**
     * Saves a copy of the story first in the list; editJson may change the copy before it is
     * stored. A story already saved is left as it is.
     */
    public static void addToSaved(Story story, int index, IRunnableWith<JSONObject> editJson) {
        // The load, change and store run under the class lock, so two changes cannot both load the
        // same list and one overwrite the other. Tracking and the broadcast run after the lock is
        // released.
        synchronized (StoryManager.class) {
            JSONArray saved = load();
            // A story already saved, matched by absolute URL, is neither tracked nor broadcast.
            if (indexOf(saved, story) >= 0) return;
            JSONObject copy = JSONUtils.parse(story.toString());
            if (editJson != null) editJson.run(copy);
            // The new story goes first to keep newest-first order: saving C over [B, A] stores [C,
            // B, A].
            JSONArray updated = new JSONArray();
            updated.put(copy);
            for (int i = 0; i < saved.length(); i++) updated.put(saved.opt(i));
            store(updated);
        }
        App.getAnalytics().trackSave(story, index);
        AppBroadcastReceiver.sendBroadcast(App.getBroadcastManager(), AppBroadcastReceiver.Action.SavedTimelineUpdated, null);
    }

    public static void removeFromSaved(Story story, int index) {
        synchronized (StoryManager.class) {
            JSONArray saved = load();
            int position = indexOf(saved, story);
            // A story that is not saved changes nothing and is neither tracked nor broadcast.
            if (position < 0) return;
            saved.remove(position);
            store(saved);
        }
        App.getAnalytics().trackUnsave(story, index);
        AppBroadcastReceiver.sendBroadcast(App.getBroadcastManager(), AppBroadcastReceiver.Action.SavedTimelineUpdated, null);
    }

    private static int indexOf(JSONArray saved, Story story) {
        String url = story.getAbsoluteUrl();
        for (int i = 0; i < saved.length(); i++) {
            // Each stored entry is wrapped as a Story, so its URL is resolved the same way as the
            // argument's.
            if (url.equals(new Story(saved.optJSONObject(i)).getAbsoluteUrl())) return i;
        }
        return -1;
    }

    private static File file() {
        return new File(App.getContext().getFilesDir(), FILE_NAME);
    }

    private static JSONArray load() {
        File file = file();
        // With no file yet, the list is empty.
        if (!file.isFile()) return new JSONArray();
        try {
            return JSONUtils.parseArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            App.getLog().w("StoryManager: cannot read saved stories: %s", e.getMessage());
            // An unreadable file reads as empty, so the next save stores only that one story.
            return new JSONArray();
        }
    }

    private static void store(JSONArray saved) {
        try {
            // A failed write is only logged, and callers still track and broadcast the change.
            FileExtKt.writeAtomically(file(), saved.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            App.getLog().w("StoryManager: cannot write saved stories: %s", e.getMessage());
        }
    }
}
