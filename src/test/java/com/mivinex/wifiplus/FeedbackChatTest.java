/*
 * Robolectric tests of the feedback path: the form's field checks, one send that the backend
 * stores exactly once, the contact screen's history row leading through UserFeedBackActivity into
 * ChatActivity, and a chat reply added to the chat list. Each test starts TestBackend first and
 * stops it afterwards. Network work finishes off the main thread, so waitFor polls a condition
 * while running the main looper until the result reaches the views.
 */
package com.mivinex.wifiplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivinex.wifiplus.activity.ContactActivity;
import com.mivinex.wifiplus.activity.FeedBackActivity;
import com.mivinex.wifiplus.activity.UserFeedBackActivity;
import com.mivinex.wifiplus.feedBackChat.ChatActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.DeviceInfo;
import unnamed.ServerApi;

/** Contact, the feedback form and the feedback chat, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackChatTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // The imei is set only when it is still null, so feedback is filed under a known key that
        // the test later reads back with fetchFeedback.
        if (DeviceInfo.imei == null) {
            DeviceInfo.imei = "test-device";
        }
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * Polls up to 400 times with 25 ms sleeps, about ten seconds. Between polls it idles the main
     * looper so that results posted from background threads reach the UI. The closing assertTrue
     * fails the test if the condition never became true.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static void send(FeedBackActivity a, String content, String name, String email) {
        ((EditText) a.findViewById(R.id.edit_content)).setText(content);
        ((EditText) a.findViewById(R.id.edit_name)).setText(name);
        ((EditText) a.findViewById(R.id.edit_email)).setText(email);
        // Idling after the click runs the work the click posted to the main thread, such as the
        // toast that the assertions read.
        a.findViewById(R.id.tv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedbackFormChecksEachField() {
        FeedBackActivity a = Robolectric.setupActivity(FeedBackActivity.class);
        // Each call fills one more field, so each toast shows which missing or invalid field is
        // reported first. In the third call, "ann@" is rejected as an email.
        send(a, "", "", "");
        assertEquals(a.getString(R.string.feedback_no_feedback), ShadowToast.getTextOfLatestToast());
        send(a, "slow", "", "");
        assertEquals(a.getString(R.string.feedback_no_name), ShadowToast.getTextOfLatestToast());
        send(a, "slow", "Ann", "ann@");
        assertEquals(a.getString(R.string.feedback_no_email), ShadowToast.getTextOfLatestToast());
        // None of the three sends passed the checks, so the sent flag is still false.
        assertFalse(FeedBackActivity.hasSentFeedback(a));
    }

    @Test
    public void feedbackSentOnceThenReadBackAndAnsweredInTheChat() throws Exception {
        FeedBackActivity a = Robolectric.setupActivity(FeedBackActivity.class);
        send(a, "The list is slow", "Ann", "ann@example.com");
        assertEquals("Message Send", ShadowToast.getTextOfLatestToast());
        assertTrue(FeedBackActivity.hasSentFeedback(a));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ServerApi.fetchFeedback(DeviceInfo.imei).contains("The list is slow");
            }
        });
        // The pause gives any second upload time to arrive before the occurrences are counted.
        Thread.sleep(300);
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences even when the text ends with the message. It must be exactly one.
        assertEquals(1, ServerApi.fetchFeedback(DeviceInfo.imei).split("The list is slow", -1).length - 1);

        ContactActivity contact = Robolectric.setupActivity(ContactActivity.class);
        View history = contact.findViewById(R.id.layout_feedback_history);
        // The history row is visible now that feedback has been sent from this device.
        assertEquals(View.VISIBLE, history.getVisibility());
        history.performClick();
        Intent next = shadowOf(contact).getNextStartedActivity();
        assertEquals(UserFeedBackActivity.class.getName(), next.getComponent().getClassName());
        // UserFeedBackActivity, built from the contact screen's intent, only passes on to
        // ChatActivity, which the next assertion checks.
        UserFeedBackActivity trampoline = Robolectric.buildActivity(UserFeedBackActivity.class, next).setup().get();
        assertEquals(ChatActivity.class.getName(),
                shadowOf(trampoline).getNextStartedActivity().getComponent().getClassName());

        final ChatActivity chat = Robolectric.setupActivity(ChatActivity.class);
        final ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The single row is the feedback sent earlier, loaded back from the backend.
                return list.getAdapter().getCount() == 1;
            }
        });
        ((EditText) chat.findViewById(R.id.edt_chat)).setText("Still slow today");
        chat.findViewById(R.id.btn_chat_send).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // Index 1 is the second row, the message just sent. Passing a null convertView makes the
        // adapter build a fresh row.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Still slow today", ((TextView) row.findViewById(R.id.tv_chat_text)).getText().toString());
    }
}
