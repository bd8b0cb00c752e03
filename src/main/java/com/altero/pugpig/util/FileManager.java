package com.altero.pugpig.util;

import com.altero.pugpig.app.Application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * File system operations on paths and file URLs. Operations answer false (or null, 0) on failure
 * instead of throwing.
 */
public class FileManager {

    public static String cachesDirectoryPath() {
        // Android may clear this directory when storage runs low.
        return Application.context().getCacheDir().getAbsolutePath();
    }

    public static boolean fileExistsAtPath(String path) {
        return new File(path).exists();
    }

    public static boolean isFileAtPath(String path) {
        return new File(path).isFile();
    }

    public static boolean isDirectoryAtPath(String path) {
        return new File(path).isDirectory();
    }

    /** The size in bytes, or 0 if there is no such file. */
    public static long fileSize(String path) {
        // Also 0 for an empty file, so this cannot tell a missing file from an empty one.
        return new File(path).length();
    }

    /** The names of the directory's entries, or null if it is not a readable directory. */
    public static ArrayList<String> contentsOfDirectoryAtPath(String path) {
        String[] names = new File(path).list();
        // File.list gives no particular order.
        return names == null ? null : new ArrayList<>(Arrays.asList(names));
    }

    /** The URLs of the directory's entries, or null if it is not a readable directory. */
    public static ArrayList<URL> contentsOfDirectoryAtURL(URL url) {
        File directory = fileFor(url);
        // A URL that is not a file URL answers null, like an unreadable directory.
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            return null;
        }
        ArrayList<URL> urls = new ArrayList<>();
        for (File file : files) {
            try {
                urls.add(file.toURI().toURL());
            } catch (MalformedURLException e) {
                // One entry that cannot become a URL makes the whole listing null.
                return null;
            }
        }
        return urls;
    }

    /** Creates the directory, and its missing parents when withIntermediates; true if it exists after. */
    public static boolean createDirectoryAtPath(String path, boolean withIntermediates) {
        File directory = new File(path);
        // A directory already there counts as success. A plain file at the path makes creation
        // fail and answer false.
        if (directory.isDirectory()) {
            return true;
        }
        // mkdirs may leave some parents created when it fails partway.
        return withIntermediates ? directory.mkdirs() : directory.mkdir();
    }

    /** Removes a file, or a directory with everything in it. */
    public static boolean removeItemAtPath(String path) {
        return remove(new File(path));
    }

    public static boolean removeItemAtURL(URL url) {
        File file = fileFor(url);
        return file != null && remove(file);
    }

    /** Copies a file; an existing file at the destination is replaced. */
    public static boolean copyItemAtPath(String fromPath, String toPath) {
        try {
            // A directory is copied as an empty directory, without its entries.
            Files.copy(new File(fromPath).toPath(), new File(toPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Copies from any readable URL to a file URL; an existing file there is replaced. */
    public static boolean copyItemAtURL(URL from, URL to) {
        File target = fileFor(to);
        if (target == null) {
            return false;
        }
        try (InputStream in = from.openStream()) {
            // The source may use any protocol, such as http; the destination's parent directory
            // must already exist.
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Moves a file or directory; an existing file at the destination is replaced. */
    public static boolean moveItemAtPath(String fromPath, String toPath) {
        try {
            // Moving a non-empty directory to another file system fails and answers false.
            Files.move(new File(fromPath).toPath(), new File(toPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** The time of the last change, or null if there is no such item. */
    public static Date modificationDateOfItemAtPath(String path) {
        File file = new File(path);
        return file.exists() ? new Date(file.lastModified()) : null;
    }

    public static boolean setModificationDateOfItemAtPath(String path, Date date) {
        // The date must not be null; a time before 1970 makes File throw IllegalArgumentException.
        return new File(path).setLastModified(date.getTime());
    }

    private static boolean remove(File file) {
        File[] children = file.listFiles();
        // A child's failure is ignored here, but the directory then stays non-empty and its own
        // delete answers false.
        if (children != null) {
            for (File child : children) {
                remove(child);
            }
        }
        return file.delete();
    }

    private static File fileFor(URL url) {
        try {
            // Only file URLs map to a File. One with an authority, or one that is not a valid URI,
            // answers null.
            return "file".equals(url.getProtocol()) ? new File(url.toURI()) : null;
        } catch (URISyntaxException | IllegalArgumentException e) {
            return null;
        }
    }
}
