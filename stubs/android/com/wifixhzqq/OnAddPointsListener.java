package com.wifixhzqq;

/**
 * Stand-in for the offer wall SDK: told whether an offer's points were added.
 */
public interface OnAddPointsListener {
    void addPointsSucceeded(String adId, String orderId, int money);

    void addPointsFailed(String error);
}
