/*
 * Displays one wishlist row. The constructor looks up and themes the views and wires the link,
 * delete and share buttons, which act on whichever ProductVariant was last bound. bindData fills
 * the views, hides those whose value is empty, and strikes through the price when stock is "0".
 * Because views are reused, each bind resets visibility and the price paint flags.
 */
package com.altero.pugpig.shopping;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.PPTextView;
import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.ui.Size;
import com.altero.pugpig.util.PPBrowserHelper;
import com.altero.pugpig.util.PPImageViewBitmapLoader;
import com.altero.pugpig.util.RunnableWith;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;

public class WishlistRecyclerViewHolder extends RecyclerView.ViewHolder {

    private final PPTextView title;
    private final PPTextView variant;
    private final PPTextView price;
    private final PPTextView description;
    private final ImageView image;
    private final ImageView link;
    private final ImageView delete;
    private final ImageView share;
    private final Size imageSize;

    /**
     * Shared by all holders and captured once from the first price view inflated; 0 means not yet
     * captured.
     */
    private static int defaultTextFlags = 0;

    private PPImageViewBitmapLoader bitmapLoader;
    private final RunnableWith<ProductVariant> onDelete;

    /**
     * Null until the first bindData, so taps on a row that was never bound do nothing.
     */
    private ProductVariant productVariant = null;

    public WishlistRecyclerViewHolder(View view, PPImageViewBitmapLoader bitmapLoader, RunnableWith<ProductVariant> onDelete) {
        super(view);
        this.bitmapLoader = bitmapLoader;
        this.onDelete = onDelete;

        // The default flags are read before the price view is styled.
        PPTextView ppPrice = (PPTextView) view.findViewById(R.id.price);
        if (defaultTextFlags == 0) {
            // keep default text paint flags so later we can reset it on reusing a view
            defaultTextFlags = ppPrice.getPaintFlags();
        }
        title = PPTheme.styleTextView((PPTextView) view.findViewById(R.id.title), "Wishlist.Products.List.Title.", 0, 20);
        variant = PPTheme.styleTextView((PPTextView) view.findViewById(R.id.variant), "Wishlist.Products.List.Subtitle.", 0, 14);
        price = PPTheme.styleTextView(ppPrice, "Wishlist.Products.List.Price.", Typeface.BOLD, 18);
        description = PPTheme.styleTextView((PPTextView) view.findViewById(R.id.description), "Wishlist.Products.List.Description.", 0, 14);
        image = (ImageView) view.findViewById(R.id.image);
        // Taken from the declared layout width and height and passed to the bitmap loader on each
        // bind.
        imageSize = new Size(image.getLayoutParams().width, image.getLayoutParams().height);
        link = PPTheme.styleImageView((ImageView) view.findViewById(R.id.link), "Wishlist.Products.List.Icon");
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty link is opened, and a malformed URL throws and is ignored.
                if (productVariant != null && productVariant.link != null && !productVariant.link.isEmpty()) {
                    try {
                        PPBrowserHelper.openURL(new URL(productVariant.link));
                    }
                    catch(Exception e) {
                        // invalid product link, ignore
                    }
                }
            }
        });
        delete = PPTheme.styleImageView((ImageView) view.findViewById(R.id.delete), "Wishlist.Products.List.Icon");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productVariant != null) {
                    // Removal goes through the adapter's callback, so the adapter can refresh the
                    // list afterwards.
                    onDelete.run(productVariant);
                }
            }
        });
        share = PPTheme.styleImageView((ImageView) view.findViewById(R.id.share), "Wishlist.Products.List.Icon");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productVariant != null) {
                    KGAnalyticsManager.sharedInstance().trackWishlistShare(productVariant.toString());
                    // Shares the cached product JSON with the product's folder URL, where its
                    // copied images live. productJSON returns null if the product is not in the
                    // cache.
                    ShoppingUtils.shareProduct(productVariant.productID, productVariant.variant, WishlistManager.sharedManager().productJSON(productVariant.productID), WishlistManager.sharedManager().documentBaseURL(productVariant.productID));
                }
            }
        });
    }

    /**
     * A null or empty value hides the view with GONE so the row collapses; for example, link ""
     * hides the link icon. For views that are not TextViews, such as the image and icons, only
     * visibility changes.
     */
    private void bindView(View view, String value) {
        if (value == null || value.isEmpty()) {
            view.setVisibility(View.GONE);
        }
        else {
            view.setVisibility(View.VISIBLE);
            if (view instanceof TextView) {
                ((TextView)view).setText(value);
            }
        }
    }

    public void bindData(ProductVariant data, int position) {
        productVariant = data;

        // The image path was built by WishlistManager under the product's folder.
        bindView(image, data.image);
        if (data.image != null && !data.image.isEmpty()) {
            bitmapLoader.loadImageViewFromMemoryCache(image, URLUtils.fileURLWithPath(data.image), imageSize);
        }
        bindView(title, data.title);
        bindView(variant, data.variantDescription);
        bindView(price, data.price);
        bindView(description, data.description);
        bindView(link, data.link);

        // "0" adds strike-through to the price. Any other value, such as "5" or "", restores the
        // saved defaults, because a recycled view may still carry strike-through from an earlier
        // row.
        if (data.stock.equals("0")) {
            price.setPaintFlags(defaultTextFlags | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else {
            price.setPaintFlags(defaultTextFlags);
        }
    }
}
