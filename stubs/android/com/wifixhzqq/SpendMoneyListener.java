package com.wifixhzqq;

/**
 * Stand-in for the offer wall SDK: told whether points were spent, and the total left.
 */
public interface SpendMoneyListener {
    void spendMoneySuccess(long money);

    void spendMoneyFailed(String error);
}
