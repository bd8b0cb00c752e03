package com.altero.pugpig.datasource;

/** The pages of a document as its HTML manifest lists them. */
public abstract class HTMLManifestDataSource implements DocumentDataSource {
}
