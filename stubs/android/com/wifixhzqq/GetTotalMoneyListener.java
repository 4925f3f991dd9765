package com.wifixhzqq;

/**
 * Stand-in for the offer wall SDK: receives the user's total of points.
 */
public interface GetTotalMoneyListener {
    void getTotalMoneySuccessed(String currency, long money);

    void getTotalMoneyFailed(String error);
}
