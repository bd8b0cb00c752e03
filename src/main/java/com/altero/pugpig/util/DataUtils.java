package com.altero.pugpig.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Reads and writes whole byte contents. Reads answer null and writes false on failure.
 */
public class DataUtils {

    public static byte[] dataWithContentsOfFile(String path) {
        try {
            // A missing file, a directory or a null path (NullPointerException from File) all
            // answer null.
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static byte[] dataWithContentsOfURL(URL url) {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes to a temporary file first and then replaces the file, so readers never see half. */
    public static boolean writeToFile(byte[] data, String path) {
        File target = new File(path);
        // The temporary file sits beside the target so the move stays on one file system, which
        // ATOMIC_MOVE needs.
        File temporary = new File(path + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temporary)) {
            out.write(data);
        } catch (IOException e) {
            // A partly written temporary file is removed, so none is left behind.
            temporary.delete();
            return false;
        }
        try {
            // A file system that cannot move atomically throws here, and the write fails instead
            // of falling back to copying.
            Files.move(temporary.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (IOException | RuntimeException e) {
            temporary.delete();
            return false;
        }
    }

    /** Writes to a file URL. */
    public static boolean writeToURL(byte[] data, URL url) {
        try {
            // Any other protocol answers false without writing. A file URL with an authority makes
            // File throw IllegalArgumentException.
            return "file".equals(url.getProtocol()) && writeToFile(data, new File(url.toURI()).getPath());
        } catch (URISyntaxException | IllegalArgumentException e) {
            return false;
        }
    }
}
