/*
 * Shows the shared WishlistManager's list in a RecyclerView, reading its size and items from the
 * live list on each call. Each holder gets the adapter's shared bitmap loader and a delete
 * callback. The callback removes the pair from the wishlist and rebinds every row.
 */
package com.altero.pugpig.shopping;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.util.PPImageViewBitmapLoader;
import com.altero.pugpig.util.RunnableWith;

class WishlistRecyclerViewAdapter extends RecyclerView.Adapter<WishlistRecyclerViewHolder> {

    private PPImageViewBitmapLoader bitmapLoader = new PPImageViewBitmapLoader();

    public WishlistRecyclerViewAdapter() {
        super();
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return WishlistManager.sharedManager().wishlist().size();
    }

    @Override
    public long getItemId(int position) {
        // The stable IDs requested in the constructor are the entry's hashCode.
        return WishlistManager.sharedManager().wishlist().get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(WishlistRecyclerViewHolder recyclerViewHolder, int position) {
        recyclerViewHolder.bindData(WishlistManager.sharedManager().wishlist().get(position), position);
    }

    @Override
    public WishlistRecyclerViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_wishlist_item, parent, false);
        return new WishlistRecyclerViewHolder(view, bitmapLoader, new RunnableWith<ProductVariant>() {
            @Override
            public void run(ProductVariant item) {
                WishlistManager.sharedManager().removeFromWishlist(item.productID, item.variant);
                // A removal shifts the positions of all later rows, so the whole list is rebound.
                notifyDataSetChanged();
            }
        });
    }
}
