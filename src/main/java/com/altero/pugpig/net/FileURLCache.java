package com.altero.pugpig.net;

import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.RunnableWith;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The default document cache: PugpigURLCache's files under the document's folder. */
public class FileURLCache extends PugpigURLCache {

    public FileURLCache(String basePath) {
        super(basePath);
    }

    /** A URL is stale, so must be downloaded, while the cache holds no file for it. */
    public boolean isURLStale(URL url) {
        // Only whether a file exists counts; dates and headers are never checked.
        return !FileManager.isFileAtPath(filePathForURL(url));
    }

    /** Downloads the URL into the cache; done is told whether it was stored. */
    public void downloadURL(URL url, RunnableWith<Boolean> done) {
        new AsynchronousDownloader(new URLRequest(url), (response, data, error) -> {
            boolean stored = error == null && data != null && setData(data, url);
            if (stored) setHeaderFields(response.allHeaderFields(), url);
            // Runs on the main thread once, for success and failure alike.
            done.run(stored);
        });
    }

    /** Unpacks the cached zip of the URL into the folder; false if it is none or cannot be read. */
    public boolean unzipURL(URL url, String path) {
        // The whole zip is read into memory before unpacking.
        byte[] data = DataUtils.dataWithContentsOfFile(filePathForURL(url));
        if (data == null) return false;
        File folder = new File(path);
        boolean any = false;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(folder, entry.getName());
                // An entry resolving outside the folder (such as "../x") ends the unzip with
                // false; entries already written stay.
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) return false;
                if (entry.isDirectory()) {
                    FileManager.createDirectoryAtPath(file.getPath(), true);
                } else {
                    FileManager.createDirectoryAtPath(file.getParent(), true);
                    Files.write(file.toPath(), zip.readAllBytes());
                }
                any = true;
            }
        } catch (IOException e) {
            return false;
        }
        // A zip without entries gives false.
        return any;
    }
}
