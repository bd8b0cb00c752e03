package com.altero.pugpig.net;

import com.altero.pugpig.util.Predicate;

import java.io.File;
import java.util.ArrayList;

/** Finds cached files to throw away. */
public class GarbageCollector {
    private static final GarbageCollector shared = new GarbageCollector();

    public static GarbageCollector sharedGarbageCollector() {
        return shared;
    }

    /** The paths of the files under the folder (at any depth) that the test picks. */
    public static ArrayList<String> buildCachedFileList(String folderPath, Predicate<File> test) {
        ArrayList<String> paths = new ArrayList<>();
        // Null for a missing folder or one that cannot be read, giving an empty list.
        File[] files = new File(folderPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Folders themselves are never listed, and the test sees only files.
                    paths.addAll(buildCachedFileList(file.getPath(), test));
                } else if (test.test(file)) {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }
}
