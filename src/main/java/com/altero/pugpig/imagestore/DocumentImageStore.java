package com.altero.pugpig.imagestore;

import android.graphics.Bitmap;

import com.altero.pugpig.ui.Size;
import com.altero.pugpig.util.BitmapUtils;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.StringUtils;

/** A document's page images (snapshots), one PNG file a page and key in its folder. */
public class DocumentImageStore {
    private final String path;

    public DocumentImageStore(String path) {
        this.path = path;
        FileManager.createDirectoryAtPath(path, true);
    }

    private String file(int pageNumber, String key) {
        // Page 3 with key "thumb" is stored as "3-thumb.png" in the store's folder.
        return StringUtils.stringByAppendingPathComponent(path, pageNumber + "-" + key + ".png");
    }

    public boolean hasImageForPageNumber(int pageNumber, String key) {
        return FileManager.isFileAtPath(file(pageNumber, key));
    }

    /** The image, scaled down to size pixels at most on each side (0: as saved); null if none. */
    public Bitmap imageForPageNumber(int pageNumber, String key, int size) {
        if (!hasImageForPageNumber(pageNumber, key)) return null;
        // The same size bounds both sides, e.g. 200 asks for at most 200 by 200.
        return size > 0 ? BitmapUtils.loadScaledBitmap(file(pageNumber, key), new Size(size, size))
                : BitmapUtils.decodeFile(file(pageNumber, key));
    }

    public void saveImage(Bitmap image, int pageNumber, String key) {
        // PNG is lossless and ignores the quality value; 100 keeps it within the allowed range.
        BitmapUtils.writeToFile(image, file(pageNumber, key), Bitmap.CompressFormat.PNG, 100);
    }
}
