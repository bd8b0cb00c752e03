package com.altero.pugpigbolt.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.altero.pugpigbolt.ui.fragment.GalleryImageFragment;

import java.util.List;

/** One GalleryImageFragment page per image of the gallery (ImageGalleryFragment). */
public class ImageGalleryAdapter extends FragmentStateAdapter {
    /**
     * The caller's list is kept by reference, not copied, so the page count always follows its
     * current size.
     */
    private final List<GalleryImage> images;

    public ImageGalleryAdapter(Fragment host, List<GalleryImage> images) {
        super(host);
        this.images = images;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The pager asks only for positions below getItemCount, so this lookup stays within the
        // list.
        GalleryImage image = images.get(position);
        return GalleryImageFragment.create(image.src, image.caption, image.copyright);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /** An image of the gallery as the page's script sends it: source URL, caption and copyright text. */
    public static class GalleryImage {
        final String src;
        final String caption;
        final String copyright;

        public GalleryImage(String src, String caption, String copyright) {
            this.src = src;
            this.caption = caption;
            this.copyright = copyright;
        }

        public String getUrl() {
            return src;
        }
    }
}
