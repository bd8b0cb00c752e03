package com.altero.pugpig.scrapbooking;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.StringUtils;

/** The reader's scrapbook of saved pages, kept in a folder of the app's files. */
public class Scrapbook {
    private String path;

    public Object initWithPath(String name) {
        // The folder is named under the app's files directory.
        path = StringUtils.stringByAppendingPathComponent(Application.filesDir().getPath(), name);
        FileManager.createDirectoryAtPath(path, true);
        // Answers itself, so a call can follow new Scrapbook().
        return this;
    }

    /** Drops the rendered snapshots of the saved pages, so they are drawn again in the new text size or mode. */
    public void clearRenderState() {
        // Only the snapshots subfolder goes. The saved pages stay.
        FileManager.removeItemAtPath(StringUtils.stringByAppendingPathComponent(path, "snapshots"));
    }
}
