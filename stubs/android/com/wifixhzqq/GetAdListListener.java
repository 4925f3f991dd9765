package com.wifixhzqq;

import java.util.List;

/**
 * Stand-in for the offer wall SDK: receives the list of offers (maps of strings).
 */
public interface GetAdListListener {
    void getAdListSucceeded(List adList);

    void getAdListFailed(String error);
}
