/*
 * Sends the broadcast for MainTabActivity.actionOpenWifiPager to open that page, then closes at
 * once without waiting for a result.
 */
package com.mivinex.wifiplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TriggerFreeWiFiPagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trigger_free_wi_fi_pager);
        Intent intent = new Intent();
        intent.setAction(MainTabActivity.actionOpenWifiPager);
        sendBroadcast(intent);
        finish();
    }
}
