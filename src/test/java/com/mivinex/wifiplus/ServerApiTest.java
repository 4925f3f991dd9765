package com.mivinex.wifiplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ServerApi;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    @After
    public void stopBackend() {
        TestBackend.stop();
    }

    @Test
    public void aDownServerGivesFailureNotAReply() throws Exception {
        TestBackend.start();
        TestBackend.stop(); // its port is now closed
        assertEquals("", ServerApi.fetchBannerAdv());
        assertFalse(ServerApi.isResponseOk(ServerApi.sendFeedback("a", "a@b.cd", "hello")));
        try {
            ServerApi.fetchJokeListNew();
            fail("the joke loader catches an IOException");
        } catch (IOException expected) {
        }
    }

    @Test
    public void pointsAreEarnedAndSpentOnTheServer() throws Exception {
        TestBackend.start();
        JSONObject vip = new JSONObject(ServerApi.requestGetVip("imei-1")).getJSONArray("data").getJSONObject(0);
        assertTrue(vip.getBoolean("sign"));
        long userId = vip.getJSONObject("user").getLong("userId");
        assertEquals(500, vip.getJSONObject("user").getInt("point"));
        // level 2 costs 1000: refused, then upgraded to level 1 (300)
        assertEquals(3, new JSONObject(ServerApi.requestVipLevelUp(userId, 2)).getInt("RESULT_CODE"));
        assertEquals(1, new JSONObject(ServerApi.requestVipLevelUp(userId, 1)).getInt("RESULT_CODE"));
        // activity 1 costs 400 of the 200 left: refused, and the slot count stays
        JSONObject exchange = new JSONObject(ServerApi.requestExchangeVipGoods(userId, 1, "13800000000"));
        assertEquals(3, exchange.getInt("msg"));
        assertEquals(20, new JSONObject(ServerApi.requestGetVipGoods(userId, 1)).getJSONArray("data").getInt(1));
        vip = new JSONObject(ServerApi.requestGetVip("imei-1")).getJSONArray("data").getJSONObject(0);
        assertFalse(vip.getBoolean("sign"));
        assertEquals(1, vip.getJSONObject("user").getInt("vipLevel"));
        assertEquals(200, vip.getJSONObject("user").getInt("point"));
    }

    @Test
    public void speedReportsAreReadBackByImei() throws Exception {
        TestBackend.start();
        assertTrue(ServerApi.isResponseOk(ServerApi.reportSpeedInfo("imei-1", 40, 900, 300)));
        ServerApi.reportSpeedInfo("imei-2", 80, 100, 50);
        JSONArray mine = new JSONObject(ServerApi.fetchSpeedHistory("imei-1")).getJSONArray("data");
        assertEquals(1, mine.length());
        assertEquals(300, mine.getJSONObject(0).getInt("average"));
    }
}
