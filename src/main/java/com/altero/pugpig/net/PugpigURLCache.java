package com.altero.pugpig.net;

import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * A class implementing a key-value cache observing the DocumentCache protocol<br>
 * keys=asset identifiers, values=files<br>
 * file names are built from path components of asset identifiers<br>
 *
 */
public class PugpigURLCache extends DocumentCache {

    // ---------------------------------------------------------------------------------------------
    //region Fields and Constants

    /** The folder under which all cache files should be saved */
    protected String basePath;
    
    //endregion

    // ---------------------------------------------------------------------------------------------
    //region Constructor

    /** Initializes a newly allocated cache using the given <tt>basePath</tt> */
    public PugpigURLCache(String basePath) {
        super(basePath);
        setBasePath(basePath);
    }
    
    //endregion

    // ---------------------------------------------------------------------------------------------
    //region Private Instance Methods

    /** Prepares to save asset at given URL - creates a file path, creates any required directories, deletes existing */
    private String prepareToSaveAssetURL(URL url) {
        String filePath = filePathForURL(url);
        // For a flat digest name this is basePath itself, so the directory creation below only
        // ensures basePath exists.
        String folderPath = StringUtils.stringByDeletingLastPathComponent(filePath);;

        // ensure directory hierarchy exists
        FileManager.createDirectoryAtPath(folderPath, true);

        // if there's an existing version of the file, remove it
        if (FileManager.isFileAtPath(filePath))
            FileManager.removeItemAtPath(filePath);

        // Any previous file is deleted before the caller writes, so a failed write or move leaves
        // no entry rather than the old one.
        return filePath;
    }

    /** Sets the cache basePath<br>
     *  This is the folder under which all cache files should be saved */
    private void setBasePath(String basePath) {this.basePath = basePath;}

    //endregion

    // ---------------------------------------------------------------------------------------------
    //region Public API

    /** Find the cached URL for given URL */
    public URL cacheURLForURL(URL url) {return PugpigURLCacheProtocol.cacheURLForURL(url, this);}

    /** Copy the file at given path to the location corresponding to given URL and return YES if the operation succeeded */
    public boolean copyDataFromFile(String inFilePath, URL key) {return FileManager.copyItemAtPath(inFilePath, prepareToSaveAssetURL(key));}

    /** Return data corresponding to given URL */
    public byte[] dataForURL(URL key) {return DataUtils.dataWithContentsOfFile(filePathForURL(key));}

    /** Convert a key (asset identifier) to a file path */
    public String filePathForURL(URL url) {
        // Only path and query feed the key; scheme, host and fragment are ignored, so the same
        // path on two hosts maps to one file.
        String key = StringUtils.stringByAddingPercentEscapes(url.getPath(), "UTF-8");
        String query = url.getQuery();

        // A URL with an empty query ("?") yields an empty string, not null, so it still appends
        // "?" and keys differently from the bare path.
        if (query != null)
            key = String.format("%s?%s", key, query);

        // The cache file name is the MD5 digest of the escaped path plus any query, so every file
        // sits directly under basePath with no subfolders, and URLs differing only in query get
        // separate files.
        String fileKey = StringUtils.MD5DigestString(key);

        // Header fields are stored beside the data as this path plus a "plist" extension; both
        // must use this same method to stay paired.
        return StringUtils.stringByAppendingPathComponent(basePath, fileKey);
    }

    /** Return the header fields corresponding to given URL */
    public Dictionary headerFieldsForURL(URL key) {return Dictionary.withContentsOfFile(StringUtils.stringByAppendingPathExtension(filePathForURL(key),"plist"));}

    /** Check if the cache is empty by ensuring there are no files at basePath */
    public boolean isEmpty()
    {
        // Only plain files count; subdirectories under basePath are ignored when deciding
        // emptiness.
        ArrayList<String> contents = FileManager.contentsOfDirectoryAtPath(basePath);

        for(int i = 0; i < contents.size(); i++) {
            String path = StringUtils.stringByAppendingPathComponent(basePath, contents.get(i));
            if (FileManager.isFileAtPath(path))
                return false; // early exit on the first found file
        }

        return true;
    }

    /** Return last modified date corresponding to given URL */
    public Date lastModifiedDateForURL(URL key) {return FileManager.modificationDateOfItemAtPath(filePathForURL(key));}

    /** Removing entries is not supported; always returns false */
    public boolean removeURL(URL key)
    {
        // Entries are never removed here, so callers get false for every key.
        return false;
    }

    /** Set data corresponding to given URL and return YES if the operation succeeded */
    public boolean setData(byte[] data, URL key) {return DataUtils.writeToFile(data, prepareToSaveAssetURL(key));}

    /** Move the file at given path to the location corresponding to given URL and return YES if the operation succeeded */
    public boolean setDataFromFile(String inFilePath, URL key) {return FileManager.moveItemAtPath(inFilePath, prepareToSaveAssetURL(key));}

    /** Set the header fields corresponding to given url */
    public void setHeaderFields(Dictionary headerFields, URL key)
    {
        // A null dictionary still writes an empty header file, so a stored asset always has a
        // header file after this call.
        if (headerFields == null) headerFields = new Dictionary();
        headerFields.writeToFile(StringUtils.stringByAppendingPathExtension(filePathForURL(key),"plist"));
    }

    /** Set last modified date corresponding to given URL */
    public void setLastModifiedDate(Date modificationDate, URL key)
    {
        // A null date leaves the file's existing modification time untouched.
        if (modificationDate != null)
            FileManager.setModificationDateOfItemAtPath(filePathForURL(key), modificationDate);
    }

    //endregion
}
