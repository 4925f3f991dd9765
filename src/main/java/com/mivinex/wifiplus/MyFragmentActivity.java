package com.mivinex.wifiplus;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that host support fragments (the main tabs, surfing, traffic, Wi-Fi list).
 */
public class MyFragmentActivity extends FragmentActivity {
}
