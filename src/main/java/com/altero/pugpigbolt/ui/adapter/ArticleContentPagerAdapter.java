package com.altero.pugpigbolt.ui.adapter;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.fragment.ContentFragment;
import com.altero.pugpigbolt.ui.fragment.ContentGroupFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reader's pages (ContentFragment): one per story, or a single page for a bare url. When the
 * user allows spreads and the screen is in landscape, consecutive PDF pages share a page as a
 * spread, paired by their spread affinity: a "right" page never starts a spread (it stands alone
 * on the right), a "left" page never ends one, an "auto" page takes the next free side.
 */
public class ArticleContentPagerAdapter extends FragmentStateAdapter {
    /** One pager page: a story (right is null, spread false), a spread, or the url. */
    private static class Page {
        /**
         * For a single story, left holds it. Right alone marks a right-affinity page standing by
         * itself.
         */
        final Story left;
        final Story right;
        final boolean spread;

        Page(Story left, Story right, boolean spread) {
            this.left = left;
            this.right = right;
            this.spread = spread;
        }

        /**
         * A lone right page has no left, so it yields right.
         */
        Story best() {
            return left != null ? left : right;
        }

        boolean contains(Story story) {
            return sameStory(left, story) || sameStory(right, story);
        }
    }

    private final ContentGroupFragment host;
    private final String sourceScreen;
    private final String feedId;
    private final String url;
    private List<Story> stories = new ArrayList<>();
    private List<Page> pages = new ArrayList<>();
    /** Item ids by page content, so a page that is still there keeps its fragment. */
    private final Map<String, Long> itemIds = new HashMap<>();
    /**
     * Ids only grow. A key removed from itemIds gets a new id next time, so its fragment is
     * rebuilt.
     */
    private long nextItemId = 0;
    private ViewPager2 pager;

    public boolean allowSpreads;
    /** The stories hold PDF pages that pair into spreads in landscape. */
    public boolean hasSpreads;

    public ArticleContentPagerAdapter(ContentGroupFragment host, String sourceScreen, String feedId, List<Story> stories) {
        super(host);
        this.host = host;
        this.sourceScreen = sourceScreen;
        this.feedId = feedId;
        this.url = null;
        paginate(stories);
    }

    public ArticleContentPagerAdapter(ContentGroupFragment host, String sourceScreen, String url) {
        super(host);
        this.host = host;
        this.sourceScreen = sourceScreen;
        this.feedId = null;
        this.url = url;
        // The url page has no story, so pageKey returns the url for it.
        pages.add(new Page(null, null, false));
    }

    private static boolean sameStory(Story a, Story b) {
        // Stories match by absolute url. A null never matches, not even another null.
        return a != null && b != null && TextUtils.equals(a.getAbsoluteUrl(), b.getAbsoluteUrl());
    }

    private static boolean isPdfPage(Story story) {
        return !TextUtils.isEmpty(story.getPdfUrl());
    }

    private void paginate(List<Story> stories) {
        // Copied so later edits to the caller's list cannot shift pages.
        this.stories = new ArrayList<>(stories);
        // Read again on each paginate, so rotation or a setting change takes effect at the next
        // setItems.
        allowSpreads = App.userAllowSpreadsSetting()
                && host.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        hasSpreads = false;
        pages = new ArrayList<>();
        Story pendingLeft = null;
        for (Story story : this.stories) {
            if (!isPdfPage(story)) {
                // A non-PDF story closes any pending left half as a one-sided spread.
                if (pendingLeft != null) pages.add(new Page(pendingLeft, null, true));
                pendingLeft = null;
                pages.add(new Page(story, null, false));
                continue;
            }
            // Ignores orientation: this can be true in portrait, where allowSpreads is false.
            hasSpreads = App.userAllowSpreadsSetting();
            if (!allowSpreads) {
                pages.add(new Page(story, null, false));
            } else if (pendingLeft == null) {
                // With nothing pending, a right page stands alone on the right.
                if (story.getSpreadAffinity() == Story.SpreadAffinity.right) {
                    pages.add(new Page(null, story, true));
                } else {
                    pendingLeft = story;
                }
            } else if (story.getSpreadAffinity() == Story.SpreadAffinity.left) {
                // A left page cannot end a spread, so the pending page goes alone and this one
                // waits.
                pages.add(new Page(pendingLeft, null, true));
                pendingLeft = story;
            } else {
                // Example: affinities auto, auto, right, left give pages [1|2], [ |3], [4| ].
                pages.add(new Page(pendingLeft, story, true));
                pendingLeft = null;
            }
        }
        // A trailing half is still a spread page, shown on its own side.
        if (pendingLeft != null) pages.add(new Page(pendingLeft, null, true));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // FragmentStateAdapter's RecyclerView sits inside the ViewPager2. When it does not, pager
        // stays null and setItems never moves the page.
        pager = recyclerView.getParent() instanceof ViewPager2 ? (ViewPager2) recyclerView.getParent() : null;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        pager = null;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Page page = pages.get(position);
        return ContentFragment.create(sourceScreen, feedId, page.left, page.right, page.spread, url);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    private String pageKey(Page page) {
        if (page.left == null && page.right == null) return url;
        // A single story's key is its url, the same as the page that showed it from a bare url.
        String left = page.left != null ? page.left.getAbsoluteUrl() : "";
        // The "|" keeps a spread apart from a single page: A alone is "A", A in a spread is "A|",
        // and A with B is "A|B".
        return page.spread ? left + "|" + (page.right != null ? page.right.getAbsoluteUrl() : "") : left;
    }

    @Override
    public long getItemId(int position) {
        // Ids are assigned on first request and stay stable for a key across setItems, unless
        // itemIds is cleared.
        String key = pageKey(pages.get(position));
        Long id = itemIds.get(key);
        if (id == null) {
            id = nextItemId++;
            itemIds.put(key, id);
        }
        return id;
    }

    @Override
    public boolean containsItem(long itemId) {
        // FragmentStateAdapter asks this to decide which kept fragments to drop. It also assigns
        // ids to pages not yet asked about.
        for (int i = 0; i < pages.size(); i++) {
            if (getItemId(i) == itemId) return true;
        }
        return false;
    }

    /** The page's fragment while it exists (the adapter tags its fragments "f" + item id). */
    public ContentFragment getFragment(int position) {
        // Returns null out of range, or when the host is detached and its child fragment manager
        // can't be used.
        if (position < 0 || position >= pages.size() || !host.isAdded()) return null;
        Fragment fragment = host.getChildFragmentManager().findFragmentByTag("f" + getItemId(position));
        return fragment instanceof ContentFragment ? (ContentFragment) fragment : null;
    }

    /** The story a page stands for: its story, or the left page of a spread (a lone page's own). */
    public Story getBestStoryForIndex(int position) {
        return position >= 0 && position < pages.size() ? pages.get(position).best() : null;
    }

    /** The index in the stories of the page's story; 0 for a url page. */
    public int spreadIndexToStoryIndex(int position) {
        // The -1 for a url page, or for a story not found, becomes 0.
        return Math.max(0, getStoryIndex(getBestStoryForIndex(position)));
    }

    public int getStoryIndex(Story story) {
        for (int i = 0; i < stories.size(); i++) {
            if (sameStory(stories.get(i), story)) return i;
        }
        return -1;
    }

    /** The pager position of the page showing the story, or -1. */
    public int getSpreadIndexOf(Story story) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).contains(story)) return i;
        }
        return -1;
    }

    public int getSpreadIndexOf(Story story, int fallback) {
        int index = getSpreadIndexOf(story);
        return index >= 0 ? index : fallback;
    }

    /** The spread (left, right) holding a page with that PDF url, or null. */
    public Pair<Story, Story> getSpreadPagesContainingPdfUrl(String pdfUrl) {
        for (Page page : pages) {
            if (page.spread && ((page.left != null && TextUtils.equals(page.left.getPdfUrl(), pdfUrl))
                    || (page.right != null && TextUtils.equals(page.right.getPdfUrl(), pdfUrl)))) {
                return new Pair<>(page.left, page.right);
            }
        }
        return null;
    }

    /** The spread (left, right) the story is shown in, or null when it is not in a spread. */
    public Pair<Story, Story> getFullSpreadPagesFromStory(Story story) {
        int index = getSpreadIndexOf(story);
        // Not found (-1), or found on a single-story page: not in a spread.
        if (index < 0 || !pages.get(index).spread) return null;
        return new Pair<>(pages.get(index).left, pages.get(index).right);
    }

    /**
     * Replaces the stories. The pager then shows the page of the story at activeIndex (-1: none,
     * it stays at currentItem). Pages still there keep their fragments, unless the story showing
     * was loaded without the downloaded content it now has (hasUsedNonDownloadedContent): then
     * every page is built again.
     */
    public void setItems(List<Story> stories, int activeIndex, int currentItem, boolean hasUsedNonDownloadedContent) {
        if (hasUsedNonDownloadedContent) {
            // With ids cleared, every page gets a new id, so containsItem rejects all old
            // fragments and each page is rebuilt.
            itemIds.clear();
        }
        paginate(stories);
        // Notified before moving, so setCurrentItem sees the new page count.
        notifyDataSetChanged();
        int target = activeIndex >= 0 && activeIndex < this.stories.size()
                ? getSpreadIndexOf(this.stories.get(activeIndex), currentItem)
                : Math.min(currentItem, pages.size() - 1);
        if (pager != null && target >= 0 && target != pager.getCurrentItem()) {
            // Not animated. Skipped when there is no pager or it is already on that page.
            pager.setCurrentItem(target, false);
        }
    }

    /**
     * Keeps the pages out of the next saved state: the reader builds its pages again from its own
     * arguments. Saving is back on once that state has been written.
     */
    public void suppressSavedState() {
        ViewPager2 viewPager = pager;
        if (viewPager != null) {
            viewPager.setSaveEnabled(false);
            // Re-enabled in a posted task, so only the save now under way is skipped.
            viewPager.post(() -> viewPager.setSaveEnabled(true));
        }
    }
}
