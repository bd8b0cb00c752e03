package com.altero.pugpig.datasource;

/** The pages of an open document. */
public interface DocumentDataSource {
    int numberOfPages();
}
