package com.mivinex.wifiplus;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the AppCompat screens; each screen calls initViews itself once its content is set.
 */
public class MyAppCompatActivity extends AppCompatActivity {

    protected void initViews() {
    }
}
