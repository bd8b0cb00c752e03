package com.altero.pugpigbolt.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.altero.pugpigbolt.ui.fragment.StorefrontFragment;
import com.altero.pugpigbolt.ui.fragment.StorefrontGroupFragment;

import java.util.ArrayList;

/** One StorefrontFragment page per filter group; the group fragment makes the pages and names them. */
public class StorefrontPagerAdapter extends FragmentStateAdapter {
    private final FragmentManager fragmentManager;
    private final StorefrontGroupFragment host;
    /**
     * Kept by reference; positions, titles and ids are all read from this list as it currently
     * stands.
     */
    private final ArrayList<String> groups;

    public StorefrontPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, StorefrontGroupFragment host, ArrayList<String> groups) {
        super(fragmentManager, lifecycle);
        this.fragmentManager = fragmentManager;
        this.host = host;
        this.groups = groups;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return host.fragmentForGroup(groups.get(position));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is the group name's hash, so a group keeps its fragment and saved state when
        // the pages move. Ids stay distinct only while no two group names share a hash code.
        return groups.get(position).hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        // This must agree with getItemId: FragmentStateAdapter drops the fragment and saved state
        // of any id reported as absent.
        for (String group : groups) {
            if (group.hashCode() == itemId) return true;
        }
        return false;
    }

    /** The page's fragment once the pager has made it ("f" + item id is the tag FragmentStateAdapter gives it), else null. */
    public StorefrontFragment getFragment(int position) {
        // A stale or negative position gives null here instead of an exception.
        if (position < 0 || position >= groups.size()) return null;
        Fragment fragment = fragmentManager.findFragmentByTag("f" + getItemId(position));
        return fragment instanceof StorefrontFragment ? (StorefrontFragment) fragment : null;
    }

    public String getPageTitle(int position) {
        return host.titleForGroup(groups.get(position));
    }

    public String getFilterGroup(int position) {
        return groups.get(position);
    }

    /** The filter group's page, or -1 when it has none. */
    public int indexOfFilterGroup(String filterGroup) {
        // This uses equals and returns the first match.
        return groups.indexOf(filterGroup);
    }
}
