package com.altero.pugpigbolt.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.actions.ImageGalleryActions;

/**
 * One page of the image gallery: the image, pinch or double-tap to zoom and drag to pan it, with
 * its caption and copyright. While the image is zoomed the gallery's paging is off.
 */
public class GalleryImageFragment extends Fragment {
    private static final String ARG_SRC = "src";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_COPYRIGHT = "copyright";
    /**
     * Upper zoom bound; pinch and double tap are both clamped to it in setScale.
     */
    private static final float MAX_SCALE = 4f;

    private ImageView imageView;
    /**
     * Current zoom, where 1 means unzoomed. Gestures read it, and only setScale writes it.
     */
    private float scale = 1f;

    public static GalleryImageFragment create(String src, String caption, String copyright) {
        Bundle args = new Bundle();
        args.putString(ARG_SRC, src);
        args.putString(ARG_CAPTION, caption);
        args.putString(ARG_COPYRIGHT, copyright);
        GalleryImageFragment fragment = new GalleryImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gallery_image, container, false);
        imageView = root.findViewById(R.id.gallery_image);
        Bundle args = requireArguments();
        BoltTheme theme = App.getTheme();
        showText(root.findViewById(R.id.gallery_image_caption), args.getString(ARG_CAPTION),
                theme.getContent_image_caption_font_colour(), theme.getContent_image_caption_background_colour(), theme.getContent_image_caption_font());
        showText(root.findViewById(R.id.gallery_image_copyright), args.getString(ARG_COPYRIGHT),
                theme.getContent_image_copyright_font_colour(), theme.getContent_image_copyright_background_colour(), theme.getContent_image_copyright_font());

        // The callback can arrive after onDestroyView has cleared imageView; the null check skips
        // it then. A null drawable leaves the image empty.
        BoltBundle.activeBundle.getBitmapDrawable(args.getString(ARG_SRC), drawable -> {
            if (imageView != null && drawable != null) {
                imageView.setImageDrawable(drawable);
            }
        });

        ScaleGestureDetector pinch = new ScaleGestureDetector(requireContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(@NonNull ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so multiplying compounds the
                // steps: at scale 1.5 a factor of 1.2 gives 1.8.
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
        GestureDetector gestures = new GestureDetector(requireContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(@NonNull MotionEvent e) {
                // Acts as a toggle: any zoom above 1 goes back to 1, and scale 1 jumps to 2.
                setScale(scale > 1f ? 1f : 2f);
                return true;
            }

            @Override
            public boolean onScroll(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // The distance is the previous position minus the current one, so subtracting
                    // it moves the image with the finger. Pan then clamps the result.
                    pan(imageView.getTranslationX() - distanceX, imageView.getTranslationY() - distanceY);
                }
                return scale > 1f;
            }
        });
        // The frame, which does not move, takes the touches, so the gestures see steady coordinates.
        root.setOnTouchListener((v, event) -> {
            pinch.onTouchEvent(event);
            gestures.onTouchEvent(event);
            // Returning true consumes ACTION_DOWN, which is what lets the root keep receiving the
            // rest of each gesture.
            return true;
        });
        return root;
    }

    private static void showText(TextView view, String text, int colour, int background, Typeface font) {
        // Null or empty text leaves the view untouched; only non-empty text is styled and made
        // visible.
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
            view.setTextColor(colour);
            view.setBackgroundColor(background);
            if (font != null) view.setTypeface(font);
            view.setVisibility(View.VISIBLE);
        }
    }

    /** Scales the image between 1 and MAX_SCALE; paging is on again only at 1. */
    private void setScale(float newScale) {
        // Clamped to [1, MAX_SCALE]: 0.5 becomes 1 and 5 becomes 4.
        scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);
        // Re-clamps the current offset to the new bounds, since a smaller scale allows less pan.
        // At scale 1 both bounds are 0, so the image recentres.
        pan(imageView.getTranslationX(), imageView.getTranslationY());
        if (getParentFragment() instanceof ImageGalleryActions) {
            ((ImageGalleryActions) getParentFragment()).setScrollingEnabled(scale == 1f);
        }
    }

    /** Moves the zoomed image, no further than its edges reach the page's edges. */
    private void pan(float x, float y) {
        // The view scales about its centre, so it overhangs each side by size × (scale − 1) / 2. A
        // width of 400 at scale 2 allows ±200.
        float maxX = imageView.getWidth() * (scale - 1f) / 2f;
        float maxY = imageView.getHeight() * (scale - 1f) / 2f;
        imageView.setTranslationX(Math.max(-maxX, Math.min(maxX, x)));
        imageView.setTranslationY(Math.max(-maxY, Math.min(maxY, y)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a late bitmap callback finds null and does not touch a destroyed view.
        imageView = null;
    }
}
