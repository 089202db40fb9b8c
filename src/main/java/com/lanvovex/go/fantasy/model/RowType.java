package com.lanvovex.go.fantasy.model;

/** A grid row: a picture or an ad. */
public enum RowType {
    NORMAL, ADS
}
