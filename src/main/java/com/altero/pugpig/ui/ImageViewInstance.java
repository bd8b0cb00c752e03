package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.altero.pugpig.util.StringUtils;

class ImageViewInstance extends AbsoluteLayout {
    protected Bitmap image;
    protected int pageNumber, pageCount;
    protected String caption, copyright;
    /**
     * Set by initWithController and refresh; showLabels, heightOfLabel and positionLabels read
     * them to decide whether the strip and count label appear and take space.
     */
    protected boolean showingCaption, showingCount;
    protected ImageViewController controller;
    protected ZoomableImageView imageView;
    protected View captionView;
    protected Label captionLabel, copyrightLabel, countLabel;
    /**
     * The template's line limit, kept so a tap can restore it after the caption has been expanded
     * to unlimited (0).
     */
    protected int captionNumberOfLines;
    /**
     * Fixed size reserved at the right end of the caption strip for the count label, including
     * caption insets.
     */
    protected Size countSize;

    public ImageViewInstance(Context context) {
        super(context);
    }
    public ImageViewInstance(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ImageViewInstance(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Toggles the caption between its template limit and 0, which Label treats as no limit, then
     * re-lays out everything. It does nothing when the template limit was already 0.
     */
    private void captionTapHandler() {
        if (showingCaption && captionNumberOfLines > 0) {
            captionLabel.setMaxLines(captionLabel.getMaxLines() == 0 ? captionNumberOfLines : 0);
            refresh();
        }
    }

    /**
     * Copies the template's styling. The label starts GONE and stays hidden until
     * showLabels(true).
     */
    private Label createLabelFromTemplate(final Label template) {
        final Label label = new Label(getContext());

        label.setFont(template.getFont());
        label.setBackgroundColor(ViewUtils.getBackgroundColor(template));
        label.setTextColor(template.getTextColors());
        label.setShadowLayer(template.getShadowRadius(), template.getShadowDx(), template.getShadowDy(), template.getShadowColor());
        label.setMaxLines(template.getMaxLines());
        label.setEllipsize(template.getEllipsize());
        label.setRotation(template.getRotation());
        label.setGravity(template.getGravity());
        label.setEdgeInsets(template.getEdgeInsets());

        label.setVisibility(View.GONE);

        return label;
    }

    /**
     * The maximum width is the bounds width less the horizontal insets, less the count width when
     * the count is shown, clamped at zero. The maximum height comes from getExpectedHeight, which
     * is unlimited for 0 lines. For example, a width of 400, insets of 10 and 10 and a count width
     * of 80 give a measuring width of 300. The result adds the vertical insets and is never less
     * than the count height when the count is shown.
     */
    private float heightOfLabel(final Label label, final Rect bounds, final EdgeInsets edgeInsets, final int numberOfLines) {
        final Size maximumSize = new Size(bounds.size.width - edgeInsets.left - edgeInsets.right, label.getExpectedHeight(numberOfLines));
        if (showingCount)
            maximumSize.width -= countSize.width;
        if (maximumSize.width < 0)
            maximumSize.width = 0;
        final Size requiredSize = StringUtils.stringSizeWithLabel(label.getText(), label, maximumSize);
        float answer = requiredSize.height;

        answer += edgeInsets.top + edgeInsets.bottom;

        if (showingCount)
            answer = Math.max(answer, countSize.height);

        return answer;
    }

    /**
     * Measures the text against up to 1000 pixels of height and returns its width plus the
     * horizontal insets.
     */
    private float widthOfLabel(final Label label, final Rect bounds, final EdgeInsets edgeInsets) {
        final Size maximumSize = new Size(Math.max(bounds.size.width - edgeInsets.left - edgeInsets.right, 0), 1000);
        final Size requiredSize = StringUtils.stringSizeWithLabel(label.getText(), label, maximumSize);
        return requiredSize.width + edgeInsets.left + edgeInsets.right;
    }

    /** Return the image's caption.
     * @return String The caption for the image.
     */
    String caption() {
        return caption;
    }

    /** Return the image's copyright information.
     * @return String The copyright information for the image.
     */
    String copyright() {
        return copyright;
    }
    /** Return the image shown by this instance of the class.
     * @return Bitmap The bitmap for the image.
     */
    Bitmap image() {
        return image;
    }

    /** Initialize this instance.
     * @param controller ImageViewController The controller associated with this instance.
     * @param pageCount int The number of pages (images) in the book.
     * @return ImageViewInstance Returns initialized instance.
     */
    ImageViewInstance initWithController(final ImageViewController controller, final int pageCount) {
        this.controller = controller;
        // -1 means no page has been assigned yet.
        this.pageNumber = -1;
        this.pageCount = pageCount;

        // The count appears only when the controller enables it and there is more than one page.
        this.showingCount = this.controller.showsPositionIndicator() && this.pageCount > 1;

        imageView = new ZoomableImageView(getContext());
        imageView.setBackgroundColor(controller.backgroundColor());
        imageView.setOnChangeStart(() -> {
            if (controller.captionOverlaysImage())
                showLabels(false);
        });
        imageView.setOnChangeEnd(() -> {
            if (controller.captionOverlaysImage())
                positionLabels(imageView.imageRect());
        });
        // The controller's touches stay off while the image is zoomed and come back on when it is
        // not.
        imageView.setOnZoomChanged((Boolean zoomed) -> controller.setTouchesEnabled(!zoomed));
        imageView.setOnDismiss(() -> controller.dismissAction());

        ViewUtils.setViewFrame(imageView, new Rect(0, 0, -1, -1));

        captionView = new View(getContext());
        captionView.setBackgroundColor(ViewUtils.getBackgroundColor(this.controller.captionLabel()));
        captionView.setOnClickListener((View view) -> captionTapHandler());

        captionLabel = createLabelFromTemplate(this.controller.captionLabel());
        // Read before any tap toggles the limit, so it holds the template value.
        captionNumberOfLines = captionLabel.getMaxLines();

        copyrightLabel = createLabelFromTemplate(this.controller.copyrightLabel());
        // Built from the caption template so the count uses the caption font.
        countLabel = createLabelFromTemplate(this.controller.captionLabel());

        // Made transparent so that captionView alone paints the strip behind both labels.
        captionLabel.setBackgroundColor(0);
        countLabel.setBackgroundColor(0);
        countLabel.setGravity(Gravity.END);

        // Order of addition sets drawing order: the image is at the back and the strip sits under
        // the labels.
        this.addView(imageView);
        this.addView(captionView);
        this.addView(captionLabel);
        this.addView(copyrightLabel);
        this.addView(countLabel);

        countSize = new Size(1000, 1000);
        // Measured once from the sample values 999 and 999, so the reserved size stays fixed as
        // the page changes.
        String position = String.format(StringUtils.getLocalizedString("pugpig_label_image_position", "%d of %d"), 999, 999);
        countSize = StringUtils.stringSizeWithLabel(position, captionLabel, countSize);
        EdgeInsets countEdgeInsets = this.controller.captionEdgeInsets();
        countSize.width += countEdgeInsets.left + countEdgeInsets.right;
        countSize.height += countEdgeInsets.top + countEdgeInsets.bottom;

        return this;
    }

    /** Return the image page number.
     * @return int The page in the book this image belongs to.
     */
    int pageNumber() {
        return pageNumber;
    }

    /**
     * Shows the labels first, then lays them out inside bounds. The bounds are the whole view, or,
     * when overlaying, the target rect with its origin clamped at zero and each size capped at the
     * view's size.
     */
    public void positionLabels(Rect target) {
        showLabels(true);

        final Rect bounds = new Rect(0, 0, getWidth(), getHeight());

        if (controller.captionOverlaysImage() && target != null) {
            bounds.origin.x = Math.max(target.origin.x, 0);
            bounds.origin.y = Math.max(target.origin.y, 0);
            bounds.size.width = Math.min(target.size.width, bounds.size.width);
            bounds.size.height = Math.min(target.size.height, bounds.size.height);
        }

        final float captionHeight = heightOfLabel(captionLabel, bounds, controller.captionEdgeInsets(), captionLabel.getMaxLines());
        // The caption strip spans the full bounds width and sits on the bottom edge of the bounds.
        final Rect captionRect = new Rect(bounds.origin.x, (bounds.origin.y + bounds.size.height) - captionHeight, bounds.size.width, captionHeight);
        ViewUtils.setViewFrame(captionView, captionRect);

        // Narrows only the text frame, so the count label fits to its right. For example, a width
        // of 400 and a count width of 80 give the caption 0–320 and the count 320–400.
        if (showingCount)
            captionRect.size.width -= countSize.width;
        ViewUtils.setViewFrame(captionLabel, captionRect);

        final Rect countRect = new Rect(captionRect);
        countRect.size = countSize;
        countRect.origin.x += captionRect.size.width;
        ViewUtils.setViewFrame(countLabel, countRect);

        float origin = bounds.origin.x + bounds.size.width;
        float y = bounds.origin.y;
        float width = copyrightLabel.getLineHeight() + controller.copyrightEdgeInsets().top + controller.copyrightEdgeInsets().bottom;
        float height = bounds.size.height;

        // Moves the strip in from the right edge by its own width. Its height then loses the
        // caption height so it does not overlap the caption strip.
        if (origin > (bounds.size.width - width)) {
            origin -= width;

            if (captionLabel.getVisibility() == View.VISIBLE)
                height -= captionHeight;
        }

        width = widthOfLabel(copyrightLabel, new Rect(0, 0, height, 1000), controller.copyrightEdgeInsets());

        final Rect copyrightRect = new Rect(origin, y, copyrightLabel.getLineHeight() + controller.copyrightEdgeInsets().top + controller.copyrightEdgeInsets().bottom, width);
        ViewUtils.setViewFrame(copyrightLabel, copyrightRect);
    }

    /** Set/Update the current instance state based on the current settings.
     */
    void refresh() {
        // A 1×1 placeholder keeps setImageBitmap supplied when no image has been set.
        if (image == null)
            image = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);

        // The caption must already be set to a non-null string.
        showingCaption = caption.length() != 0;
        captionLabel.setText(caption);
        copyrightLabel.setText(copyright);
        // Page numbers are zero-based, so page 2 of 10 shows as "3 of 10" with the default format.
        countLabel.setText(String.format(StringUtils.getLocalizedString("pugpig_label_image_position", "%d of %d"), pageNumber + 1, pageCount));

        final Rect bounds = new Rect(0, 0, getWidth(), getHeight());
        float width = bounds.size.width;
        float height = bounds.size.height;

        // When not overlaying, the caption's height is taken from the image's area below it.
        if (!controller.captionOverlaysImage())
            height -= heightOfLabel(captionLabel, bounds, controller.captionEdgeInsets(), captionLabel.getMaxLines());

        ViewUtils.setViewFrame(imageView, new Rect(0, 0, width, height));
        // A failure while setting the bitmap is swallowed, so layout still continues.
        try { imageView.setImageBitmap(image); } catch (RuntimeException ignore) {}

        positionLabels(imageView.imageRect());
        this.setVisibility(VISIBLE);
    }

    /** Set the image caption text for the instance.
     * @param inCaption String The string to set as the caption for the image.
     */
    void setCaption(final String inCaption) {
        caption = inCaption;
    }

    /** Set the image copyright text for the instance.
     * @param inCopyright String The string to set as the copyright information for the image.
     */
    void setCopyright(final String inCopyright) {
        copyright = inCopyright;
    }

    /** Associate the image passed with the instance.
     * @param image Bitmap The bitmap object to be linked with to this instance.
     */
    void setImage(final Bitmap image) {
        this.image = image;
    }

    /** Set the page number for the instance.
     * @param pageNumber int The page number to associate with the instance.
     */
    void setPageNumber(final int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void showLabels(boolean shouldShow) {
        if (shouldShow) {
            // The fade transition applies only on API 23 and above. On older versions the labels
            // appear at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final Transition transition = new Fade();
                TransitionManager.beginDelayedTransition(this, transition);
            }

            captionView.setVisibility((showingCaption || showingCount) ? VISIBLE : GONE);
            captionLabel.setVisibility(VISIBLE);
            copyrightLabel.setVisibility(VISIBLE);
            countLabel.setVisibility(this.showingCount ? VISIBLE : GONE);
        } else {
            captionView.setVisibility(GONE);
            captionLabel.setVisibility(GONE);
            copyrightLabel.setVisibility(GONE);
            countLabel.setVisibility(GONE);
        }
    }
}
