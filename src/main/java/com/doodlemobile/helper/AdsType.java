package com.doodlemobile.helper;

/**
 * The ad networks that ads report under.
 */
public enum AdsType {
    FacebookBidder
}
