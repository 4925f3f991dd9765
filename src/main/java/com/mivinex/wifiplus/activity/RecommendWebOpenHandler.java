/*
 * When a message with what 0 arrives, opens RecommendWebActivity using the handler's context
 * field; other message codes are ignored.
 */
package com.mivinex.wifiplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class RecommendWebOpenHandler extends Handler {

    Context context;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			context.startActivity(new Intent(context,
					RecommendWebActivity.class));
			break;
		}
	}
}
