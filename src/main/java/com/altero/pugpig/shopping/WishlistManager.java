/*
 * Keeps a wishlist of product/variant pairs on disk under one root folder. index.json lists the
 * pairs, cache.json holds product JSON keyed by product ID, metadata.json holds selected keys from
 * the last update, and each product's images are copied into a subfolder named by its ID.
 * wishlistItems is rebuilt from the index and cache at construction, and add and remove keep it in
 * step while rewriting the files and then running every registered listener. Cached data and
 * images are shared by all variants of a product, so they are written when the first variant is
 * added and deleted only when its last variant is removed.
 */
package com.altero.pugpig.shopping;

import android.text.TextUtils;

import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.PPJSONUtils;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WishlistManager {
    /**
     * Created on the first call to sharedManager and reused by every later call.
     */
    private static WishlistManager sharedInstance;

    // list of ID pairs of products in wishlist
    private final ArrayList<ProductVariant> wishlistItems = new ArrayList<>();
    // callbacks
    private final ArrayList<Runnable> onChangeDelegates = new ArrayList<>();

    // data paths
    private String saveRootFolder;
    private URL indexFile; // list of products in the wishlist
    private URL cacheFile; // JSON cache of data for all products
    private URL metaDataFile; // JSON with extra meta data for products

    /**
     * The first call creates the instance rooted at a "KGWishlist" folder in the caches directory,
     * which also loads the wishlist from disk.
     */
    public static WishlistManager sharedManager() {
        if (sharedInstance == null) {
            sharedInstance = new WishlistManager(StringUtils.stringByAppendingPathComponent(FileManager.cachesDirectoryPath(), "KGWishlist"));
        }
        return sharedInstance;
    }

    /**
     * loadWishlist must run after the three file URLs are set, because it reads indexFile and
     * cacheFile.
     */
    public WishlistManager(String savePath) {
        saveRootFolder = savePath;
        if (!FileManager.isDirectoryAtPath(saveRootFolder)) {
            FileManager.createDirectoryAtPath(saveRootFolder, true);
        }

        this.indexFile = URLUtils.fileURLWithPath(StringUtils.stringByAppendingPathComponent(saveRootFolder, "index.json"));
        this.cacheFile = URLUtils.fileURLWithPath(StringUtils.stringByAppendingPathComponent(saveRootFolder, "cache.json"));
        this.metaDataFile = URLUtils.fileURLWithPath(StringUtils.stringByAppendingPathComponent(saveRootFolder, "metadata.json"));

        loadWishlist();
    }

    /**
     * Matches with ProductVariant.equals against a new entry built from the two IDs.
     */
    private boolean inWishlist(String productID, String variant) {
        return (wishlistItemIndex(new ProductVariant(productID, variant)) >= 0);
    }

    /**
     * Any read or parse failure, including a cache file that does not exist yet, gives an empty
     * object, so callers treat an absent cache as empty.
     */
    private JSONObject loadProductsCache()
    {
        try {
            String cacheData = StringUtils.stringWithContentsOfURL(cacheFile);
            return new JSONObject(cacheData);
        }
        catch(Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Entries are appended in index-file order. An entry is kept only if it has a non-empty
     * product ID and that ID is present in the cache. At construction no listeners are registered
     * yet, so the final notify runs nothing.
     */
    private void loadWishlist() {
        wishlistItems.clear();

        JSONArray indexData = loadProductsIndex();
        JSONObject cacheData = loadProductsCache();

        for(int index = 0;index < indexData.length();index++) {
            try {
                JSONObject item = (JSONObject) indexData.getJSONObject(index);
                ProductVariant entry = new ProductVariant(item.optString("product"), item.optString("variant"));
                // optString returns "" for a missing key, so index rows without "product" are
                // skipped here.
                if (entry.productID == null || entry.productID.isEmpty()) continue;

                // An ID that is absent from the cache makes getJSONObject throw, and the catch
                // below turns that into skipping the entry.
                JSONObject product = cacheData.getJSONObject(entry.productID);
                if (product != null) {
                    populateProductVariant(entry, product);

                    wishlistItems.add(entry);
                }
            }
            catch(Exception e) {
                // skip entries that can't be read
            }
        }

        notifyOnChangeDelegates();
    }

    /**
     * Runs listeners synchronously on the caller's thread, in the order they were registered.
     */
    private void notifyOnChangeDelegates() {
        for(Runnable r : onChangeDelegates) {
            r.run();
        }
    }

    /**
     * The ShoppingUtils getters return "" for missing values, so these fields end up as strings,
     * possibly empty. Variant description, price and stock are read from variants[variant].
     */
    private void populateProductVariant(ProductVariant entry, JSONObject product) {
        entry.title = ShoppingUtils.getProductItem(product, "title");
        entry.subtitle = ShoppingUtils.getProductItem(product, "subtitle");
        entry.description = ShoppingUtils.getProductItem(product, "description");
        entry.link = ShoppingUtils.getProductItem(product, "link");

        // Variant specific data
        entry.variantDescription = ShoppingUtils.getProductVariantItem(product, entry.variant, "description");
        // Fallback to the product root: for variant "red" with no price in variants.red but a root
        // price of "10.00", entry.price becomes "10.00".
        entry.price = ShoppingUtils.getProductVariantItem(product, entry.variant, "price");
        if(entry.price == null || entry.price.isEmpty())
            // price not set at variant level, get it from the product root
            entry.price = ShoppingUtils.getProductItem(product, "price");
        // Stock uses the same fallback: the variant value first, then the product-level value.
        entry.stock = ShoppingUtils.getProductVariantItem(product, entry.variant, "stock");
        if(entry.stock == null || entry.stock.isEmpty())
            entry.stock = ShoppingUtils.getProductItem(product, "stock");
        entry.stock = ShoppingUtils.getProductVariantItem(product, entry.variant, "stock");
        if(entry.stock == null || entry.stock.isEmpty())
            entry.stock = ShoppingUtils.getProductItem(product, "stock");
        entry.stock = ShoppingUtils.getProductVariantItem(product, entry.variant, "stock");
        if(entry.stock == null || entry.stock.isEmpty())
            entry.stock = ShoppingUtils.getProductItem(product, "stock");
        // Only the first image is used, turned into a path under the product's folder where
        // updateProductCacheContents copies it. For example, product "p1" with image "img/a.jpg"
        // becomes <root>/p1/img/a.jpg.
        entry.image = ShoppingUtils.getProductArrayItem(product, "images", 0);
        if(entry.image != null && !entry.image.isEmpty())
            entry.image = StringUtils.stringByAppendingPathComponent(wishlistBasePath(entry.productID), entry.image);
    }

    /**
     * optJSONObject returns null for a missing or non-object value, and putOpt skips nulls, so
     * absent keys are left out. The file is overwritten each time.
     */
    private void saveMetaData(JSONObject metaData) {
        JSONObject output = new JSONObject();
        try {
            output.putOpt("RefreshURL", metaData.optJSONObject("RefreshURL"));
            output.putOpt("Comments", metaData.optJSONObject("Comments"));
            output.putOpt("ProductEmail", metaData.optJSONObject("ProductEmail"));
        } catch(Exception e) {}
        DataUtils.writeToURL(StringUtils.stringDataUsingEncoding(output.toString(), "UTF-8"), metaDataFile);
    }

    /**
     * Replaces the whole cache file with the JSON text in UTF-8, with no merging.
     */
    private void saveProductsCache(JSONObject cacheData) {
        DataUtils.writeToURL(StringUtils.stringDataUsingEncoding(cacheData.toString(), "UTF-8"), this.cacheFile);
    }

    /**
     * Replaces the whole index file with the JSON text in UTF-8.
     */
    private void saveProductsIndex(JSONArray indexData) {
        DataUtils.writeToURL(StringUtils.stringDataUsingEncoding(indexData.toString(), "UTF-8"), this.indexFile);
    }

    // store product data in the cache and copy its images
    private void updateProductCacheContents(JSONObject cacheData, String productID, JSONObject product, URL sourceDocument) {
        // cacheData is changed in place and the caller saves it. The product replaces any earlier
        // entry for the ID before any image is copied, so a failure partway keeps that entry plus
        // whatever images were already copied.
        try {
            cacheData.put(productID, product);

            // copy images
            String basePath = wishlistBasePath(productID);
            // A product ID that resolves outside the root folder stops here, so no images are
            // copied, though the cache entry is already set.
            if (!isInsideFolder(saveRootFolder, basePath)) return;
            URL baseURL = URLUtils.fileURLWithPath(basePath);
            JSONArray imageArray = product.getJSONArray("images");
            if(imageArray != null) {
                for (int i = 0; i < imageArray.length(); i++) {
                    String image = (String) imageArray.getString(i);

                    // Each image path is resolved against the source document for reading and
                    // against the product folder for writing, keeping the same relative layout.
                    URL sourceURL = URLUtils.URLByAppendingPathComponent(sourceDocument, image);
                    URL targetURL = URLUtils.URLByAppendingPathComponent(baseURL, image);
                    // Skips image names such as "../../x" that would resolve outside the product
                    // folder.
                    if (!isInsideFolder(basePath, targetURL.getPath())) continue;

                    // Creates the target's parent folders first, because image paths may include
                    // subfolders.
                    FileManager.createDirectoryAtPath(StringUtils.stringByDeletingLastPathComponent(targetURL.getPath()), true);
                    FileManager.copyItemAtURL(sourceURL, targetURL);
                }
            }
        }
        catch(Exception e) {
            // leave the cache as far as it got
        }
    }

    private String wishlistBasePath(String productID) {
        return StringUtils.stringByAppendingPathComponent(saveRootFolder, productID);
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The trailing separator stops
     * "/a/bc" from matching folder "/a/b", and a path equal to the folder itself is not counted as
     * inside. An IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch(IOException e) {
            return false;
        }
    }

    /**
     * Returns null for an index outside the list.
     */
    private ProductVariant wishlistItem(int index) {
        if (index >= 0 && index < wishlistItems.size()) {
            return wishlistItems.get(index);
        }
        return null;
    }

    /**
     * Linear search that returns the first match or -1.
     */
    private int wishlistItemIndex(ProductVariant entry) {
        for (int i = 0; i < wishlistItems.size(); ++i) {
            ProductVariant item = wishlistItem(i);
            if (item == null) continue;
            if (item.equals(entry)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the listener so the caller can keep it for removeOnChangeListener. Adding the same
     * Runnable twice makes it run twice per change.
     */
    public Runnable addOnChangeListener(Runnable listener) {
        onChangeDelegates.add(listener);
        return listener;
    }

    /**
     * If the same pair is already listed, returns without notifying anyone. Otherwise the pair is
     * appended to the index file, cache data and images are written only for a product not yet
     * listed, and the entry is added in memory last. Listeners and analytics run even if an
     * exception stopped the add.
     */
    public void addToWishlist(String productID, String variant, JSONObject product, URL sourceURL) {
        if (productID == null) return;

        ProductVariant entry = new ProductVariant();
        entry.productID = productID;
        entry.variant = variant;

        populateProductVariant(entry, product);

        // Set when another variant of the same product is already listed, so its existing cache
        // entry and images are reused rather than rewritten.
        boolean productExists = false;
        for(ProductVariant item : wishlistItems) {
            if (item.equals(entry))
                return;
            if (entry.productID.equals(item.productID))
                productExists = true;
        }

        try {
            // update products index
            JSONObject data = new JSONObject();
            data.put("product", entry.productID);
            data.put("variant", entry.variant);

            // Appends to the index read fresh from disk rather than rebuilding it from
            // wishlistItems.
            JSONArray indexData = loadProductsIndex();
            indexData.put(data);
            saveProductsIndex(indexData);

            if (!productExists) {
                JSONObject cacheData = loadProductsCache();
                updateProductCacheContents(cacheData, entry.productID, product, sourceURL);
                saveProductsCache(cacheData);
            }
            // Reached only if nothing above threw, so a failed write leaves the in-memory list
            // unchanged.
            wishlistItems.add(entry);
        }
        catch(Exception e) {
            // entry not added
        }

        notifyOnChangeDelegates();

        KGAnalyticsManager.sharedInstance().trackWishlistAdd(entry.toString());
    }

    /**
     * Deletes the whole root folder, including index, cache, metadata and every product's images,
     * then writes an empty index and cache and recreates the folder.
     */
    public void clearAll() {
        // Clear out the index & cache
        if (FileManager.isDirectoryAtPath(saveRootFolder))
            FileManager.removeItemAtPath(saveRootFolder);

        wishlistItems.clear();
        saveProductsIndex(new JSONArray());
        saveProductsCache(new JSONObject());

        FileManager.createDirectoryAtPath(saveRootFolder, true);

        notifyOnChangeDelegates();

        KGAnalyticsManager.sharedInstance().trackWishlistClear(TextUtils.join(", ", WishlistManager.sharedManager().wishlist()));
    }

    /**
     * Points at the product's folder, where its images were copied, and serves as the base for
     * sharing from the wishlist.
     */
    public URL documentBaseURL(String productID) {
        return URLUtils.fileURLWithPath(wishlistBasePath(productID));
    }

    /**
     * A missing or unparsable index file gives an empty array.
     */
    public JSONArray loadProductsIndex() {
        try {
            // Load up existing index file
            String indexData = StringUtils.stringWithContentsOfURL(indexFile);
            return new JSONArray(indexData);
        }
        catch(Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Returns what saveMetaData last wrote, or an empty object if the file is absent or
     * unreadable.
     */
    public JSONObject metaData() {
        try {
            String metaData = StringUtils.stringWithContentsOfURL(metaDataFile);
            return new JSONObject(metaData);
        }
        catch(Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Reads the cache file on each call and returns null if the product is not cached.
     */
    public JSONObject productJSON(String productID) {
        try {
            return loadProductsCache().getJSONObject(productID);
        }
        catch(Exception e) {
            return null;
        }
    }

    /**
     * The entry leaves memory first, then the index file is rewritten without the matching rows.
     * Cache data and the image folder are deleted only when no other variant of the product
     * remains.
     */
    public void removeFromWishlist(String productID, String variant) {
        if(!inWishlist(productID, variant))
            return;

        ProductVariant entry = new ProductVariant(productID, variant);

        wishlistItems.remove(entry);

        boolean productExists = false;

        try {
            // Remove the old index file references
            JSONArray indexContents = new JSONArray(StringUtils.stringWithContentsOfURL(indexFile));
            for(int i = 0;i < indexContents.length();i++) {
                JSONObject item = (JSONObject)indexContents.getJSONObject(i);
                ProductVariant fileEntry = new ProductVariant(item.optString("product"), item.optString("variant"));
                if (fileEntry.equals(entry))
                    PPJSONUtils.removeArrayItem(indexContents, i);
            }
            DataUtils.writeToURL(StringUtils.stringDataUsingEncoding(indexContents.toString(), "UTF-8"), indexFile);
        }
        catch(Exception e) {
            return;
        }

        // check if there is another variant of the product
        for(ProductVariant fileEntry : wishlistItems) {
            if (entry.productID.equals(fileEntry.productID)) {
                productExists = true;
                break;
            }
        }

        if (!productExists) {
            try {
                JSONObject cacheData = loadProductsCache();
                // Remove the old cache file references
                cacheData.remove(entry.productID);
                saveProductsCache(cacheData);
            }
            catch(Exception e) {
                return;
            }

            String basePath = wishlistBasePath(entry.productID);
            // The folder is deleted only if it resolves inside the root, so an ID such as "../x"
            // deletes nothing.
            if (isInsideFolder(saveRootFolder, basePath))
                FileManager.removeItemAtPath(basePath);
        }

        notifyOnChangeDelegates();

        KGAnalyticsManager.sharedInstance().trackWishlistRemove(entry.toString());
    }

    public void removeOnChangeListener(Runnable delegate) {
        onChangeDelegates.remove(delegate);
    }

    /**
     * For each listed product that is also present in productsData, replaces its cache entry and
     * copies its images again relative to originalRepresentation. Listed products missing from
     * productsData keep their old cached data. Metadata is then taken from the top level of
     * productsData.
     */
    public void updateWishlist(JSONObject productsData, URL originalRepresentation) {
        JSONObject cacheData = loadProductsCache();

        // Update the data for all products in the wishlist
        for (ProductVariant item : wishlistItems) {
            try {
                JSONObject product = productsData.getJSONObject(item.productID);
                if (product != null) {
                    updateProductCacheContents(cacheData, item.productID, product, originalRepresentation);
                }
            }
            catch(Exception e) {}
        }

        saveMetaData(productsData);
        saveProductsCache(cacheData);

        notifyOnChangeDelegates();
    }

    /**
     * Returns the live list itself, so callers such as the adapter see changes at once.
     */
    public ArrayList<ProductVariant> wishlist() { return wishlistItems; }
}
