package com.mivinex.wifiplus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Base of the app's plain screens: the shared context fields, one main-looper handler under the
 * names the screens use, and the layout hooks that each screen calls itself.
 */
public class MyActivity extends Activity {

    protected String tag = getClass().getSimpleName();
    protected String TAG = tag;

    protected Activity context;
    protected Activity activity;
    protected Activity mActivity;
    protected Context mContext;
    protected Context activityContext;

    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MyActivity.this.handleMessage(msg);
        }
    };
    protected Handler mHandler = handler;
    protected Handler messageHandler = handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        activity = this;
        mActivity = this;
        mContext = this;
        activityContext = this;
        super.onCreate(savedInstanceState);
    }

    /** Messages of the base handler; a screen overrides it or one of the hooks below. */
    protected void handleMessage(Message msg) {
        processMessage(msg);
        handleProgressMessage(msg);
        handleActivityMessage(msg);
    }

    protected void processMessage(Message msg) {
    }

    protected void handleProgressMessage(Message msg) {
    }

    protected void handleActivityMessage(Message msg) {
    }

    protected void initViews() {
    }

    protected void loadCountdownDrawables() {
    }

    protected void initLayoutParams() {
    }

    protected void initLayout() {
    }

    protected void adjustLayout() {
    }

    protected void setupViews() {
    }

    protected void layoutViews() {
    }

    protected void initData() {
    }

    protected void setupLayoutParams() {
    }
}
