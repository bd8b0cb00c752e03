package com.altero.pugpigbolt.util;

import java.io.File;

/** File path helpers. */
public final class FileUtils {
    private FileUtils() {}

    /** The path with the component appended, with exactly one "/" between them. */
    public static String appendPath(String path, String component) {
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        if (component.startsWith("/")) component = component.substring(1);
        return path + "/" + component;
    }

    /** Deletes the file, or the directory with everything in it; a missing file is no error. */
    public static void removeItemAtPath(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) removeItemAtPath(child);
        }
        // Runs after the children, since a directory can only be deleted once it is empty.
        file.delete();
    }
}
