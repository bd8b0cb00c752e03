package com.altero.pugpig.net.newsstand;

/** One asset of an issue being downloaded. */
public class AssetDownload {
    /**
     * The issue the asset belongs to. It is null until assigned.
     */
    public Issue issue;
}
