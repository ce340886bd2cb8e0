/*
 * Drives online payment for the seed's unpaid order through three steps: the pay button of
 * ChoosePayType, a WXPayEntryActivity launched with a command but no answer, and one handed a
 * successful BaseResp directly. After each step it reads the order's Status from the server state.
 * The order stays 0 until the paid answer and becomes 1 after it, and the paid answer opens
 * OrderPaySuccess with the same order ID.
 */
package com.qualelor.yrksmall.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qualelor.yrksmall.Activity.ChoosePayType;
import com.qualelor.yrksmall.Activity.OrderPaySuccess;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import yrks.server.ShopState;

/** Paying online. The WeChat stand-in never pays; only this test hands the callback a paid answer. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest extends TestApp {

    @Before
    public void setUp() throws Exception {
        // Each step below calls operations that need a logged-in user.
        TestApp.logIn();
    }

    @Test
    public void aPaidAnswerRecordsThePaymentOfThePendingOrder() throws Exception {
        // as SubmitOrder opens it after CreateOrder with 在线支付, for the seed's unpaid order
        ChoosePayType choose = TestApp.launch(ChoosePayType.class, new Intent().putExtra("orderID", "201603010001")
                .putExtra("orderPrice", Double.valueOf(19.8)).putExtra("msg", "下单成功")
                .putExtra("isfromshoppingcart", true).putExtra("type", "在线付款"));
        // Clicking pay ends in a toast because no payment completes at this point, and the order
        // must still be unpaid afterwards.
        choose.findViewById(R.id.pay).performClick();
        assertEquals("微信支付未完成", ShadowToast.getTextOfLatestToast());

        WXPayEntryActivity unpaid = TestApp.launch(WXPayEntryActivity.class, new Intent().putExtra("_wxapi_command_type", 5));
        assertTrue(unpaid.isFinishing());
        // Lets pending work settle before the order status is read.
        TestApp.settle(300);
        // Order 201603010001 is the first of the user's orders. This JSON object is read again at
        // the end, so the final assertion relies on the server updating this same object.
        JSONObject order = ShopState.user(server, TestApp.USERID).getJSONArray("orders").getJSONObject(0);
        assertEquals(0, order.getInt("Status"));

        WXPayEntryActivity entry = TestApp.launch(WXPayEntryActivity.class, new Intent());
        BaseResp paid = new BaseResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // Calls the callback directly with ERR_OK; nothing else in the test produces a paid
        // answer.
        entry.onResp(paid);
        // The activity the entry screen starts after the paid answer.
        Intent done = TestApp.next(entry);
        assertEquals(OrderPaySuccess.class.getName(), done.getComponent().getClassName());
        assertEquals("201603010001", done.getStringExtra("orderID"));
        assertEquals(1, order.getInt("Status"));
        assertTrue(entry.isFinishing());
    }
}
