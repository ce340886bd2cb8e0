/*
 * Starts the payment-choice screen with the extras an online-payment order submission passes,
 * without a server. It checks that the order number and price are shown. After a tap on pay that
 * does not complete the payment, it checks the failure toast, that the screen stays open, and that
 * the order is saved in the payorder preferences.
 */
package com.qualelor.yrksmall.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.qualelor.yrksmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChoosePayTypeTest {

    @Test
    public void showsTheOrderAndKeepsItPendingWhenWeChatDoesNotPay() {
        // as SubmitOrder starts it for an online payment
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoosePayType.class);
        intent.putExtra("orderID", "20160101001");
        // Passed as a Double; the preferences check expects it saved as the string "37.5".
        intent.putExtra("orderPrice", Double.valueOf(37.5));
        intent.putExtra("msg", "订单提交成功");
        intent.putExtra("isfromshoppingcart", true);
        intent.putExtra("type", "在线付款");
        ChoosePayType activity = Robolectric.buildActivity(ChoosePayType.class, intent).setup().get();

        assertTrue(((TextView) activity.findViewById(R.id.orderid)).getText().toString().contains("20160101001"));
        assertTrue(((TextView) activity.findViewById(R.id.orderprice)).getText().toString().contains("37.5"));

        activity.findViewById(R.id.pay).performClick();

        assertEquals("微信支付未完成", ShadowToast.getTextOfLatestToast());
        // The screen stays open so the user can try paying again.
        assertFalse(activity.isFinishing());
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences payorder = activity.getSharedPreferences("payorder", 0);
        assertEquals("20160101001", payorder.getString("orderID", null));
        assertEquals("37.5", payorder.getString("orderPrice", null));
        assertTrue(payorder.getBoolean("isfromshoppingcart", false));
    }
}
