package com.wifixhzqq;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the offer wall SDK (an ad service, not rebuilt). It holds no offers and a total of
 * 0 points, unless a test's own call sets them (setOffers, setTotalMoney). A download credits
 * nothing; spending more than the total fails. Results are delivered on the main thread, as the
 * SDK's are.
 */
public final class DevInit {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static List<HashMap<String, String>> offers = new ArrayList<HashMap<String, String>>();
    private static long totalMoney;

    private DevInit() {
    }

    /** For a test: the offers the wall holds (keys name, pack_name, icon, text, size, ad_type, number, ...). */
    public static synchronized void setOffers(List<HashMap<String, String>> list) {
        offers = new ArrayList<HashMap<String, String>>(list);
    }

    /** For a test: the user's total of points. */
    public static synchronized void setTotalMoney(long money) {
        totalMoney = money;
    }

    public static void getList(Context context, int page, int size, final GetAdListListener listener) {
        final List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        synchronized (DevInit.class) {
            int from = Math.max(0, (page - 1) * size);
            for (int i = from; i < offers.size() && i < from + size; i++) {
                result.add(offers.get(i));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.getAdListSucceeded(result);
            }
        });
    }

    /**
     * The wall's service credits an offer's points once the user has tried the app; that service
     * is not rebuilt, so a download here credits nothing and tells the listener so.
     */
    public static void download(Context context, final String appName, AdType type, final OnAddPointsListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.addPointsFailed("no points are credited here: " + appName);
            }
        });
    }

    public static void getTotalMoney(Context context, final GetTotalMoneyListener listener) {
        final long money;
        synchronized (DevInit.class) {
            money = totalMoney;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.getTotalMoneySuccessed("points", money);
            }
        });
    }

    public static void spendMoney(Context context, int amount, final SpendMoneyListener listener) {
        final boolean spent;
        final long left;
        synchronized (DevInit.class) {
            spent = amount >= 0 && amount <= totalMoney;
            if (spent) {
                totalMoney -= amount;
            }
            left = totalMoney;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (spent) {
                    listener.spendMoneySuccess(left);
                } else {
                    listener.spendMoneyFailed("not enough points: " + left);
                }
            }
        });
    }
}
