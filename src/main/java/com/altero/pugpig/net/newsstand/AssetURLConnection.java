package com.altero.pugpig.net.newsstand;

import com.altero.pugpig.net.URLConnection;

/** The download of one of an issue's assets. */
public class AssetURLConnection extends URLConnection {
    /** The issue asset this connection downloads. */
    public AssetDownload newsstandAssetDownload;
}
