package com.altero.pugpigbolt.domain;

import com.altero.pugpigbolt.App;

/**
 * Opens the share sheet for a story (its URL and title) and tracks where sharing started.
 */
public class ShareStory {
    /** Sharing from the content toolbar. */
    public void shareItem(Story story) {
        shareItem(story, "toolbar");
    }

    /** @param trigger where sharing started, e.g. "toolbar" or "screenshot" */
    public void shareItem(Story story, String trigger) {
        // Tracked before the share sheet opens. story must not be null, and indexInTimeline may be
        // null.
        App.getAnalytics().trackShareOpened(story.getFeedId(), story, story.indexInTimeline, trigger);
        // Falls back to the plain "url" when the entry was not annotated.
        App.getShare().sendShareUriIntent(story.getAbsoluteUrl(), story.getTitle());
    }
}
