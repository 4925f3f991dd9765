package com.wifixhzqq;

/**
 * Stand-in for the offer wall SDK: where an offer was taken from.
 */
public enum AdType {
    ADLIST
}
