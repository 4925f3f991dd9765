/*
 * Sets the feedback layout, hands b and the ChatActivity class to a, then finishes itself.
 */
package com.mivinex.wifiplus.activity;

import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.feedBackChat.ChatActivity;

import org.kymjs.kjframe.KJActivity;

public class UserFeedBackActivity extends KJActivity {
    @Override
    public void a() {
        setContentView(R.layout.activity_user_feed_back);
        a(b, ChatActivity.class);
        finish();
    }
}
