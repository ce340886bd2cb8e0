/*
 * Drives the order result screen twice with the extras a submitted order passes: once as a
 * cash-on-delivery order from the cart, checking its message and both exits, and once as an online
 * payment, checking the order number line.
 */
package com.qualelor.yrksmall.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qualelor.yrksmall.Activity.Order.AllOrders;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The result page as SubmitOrder opens it for a cash-on-delivery order, and where it leads. */
@RunWith(RobolectricTestRunner.class)
public class OrderPaySuccessTest {

    @Test
    public void showsTheCodOrderAndLeadsToTheOrdersOrHome() throws Exception {
        OrderPaySuccess page = TestApp.launch(OrderPaySuccess.class, new Intent().putExtra("orderID", "201603020001")
                .putExtra("orderPrice", Double.valueOf(19.5)).putExtra("msg", "下单成功")
                .putExtra("isfromshoppingcart", true).putExtra("type", "货到付款"));
        // With type 货到付款 the page shows the submitted-order wording, line break included.
        assertTrue(TestApp.shown(page).contains("货到付款订单已提交，我们将\n尽快处理您的订单。"));
        page.findViewById(R.id.seeorders).performClick();
        assertEquals(AllOrders.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.backindex).performClick();
        assertEquals(Index.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Going home also writes flag "0" into the intentflag preferences, which is read back here
        // after the Index start.
        assertEquals("0", page.getSharedPreferences("intentflag", 0).getString("flag", null));

        // An online payment with just orderID and type is enough for the order number line to
        // show.
        OrderPaySuccess paid = TestApp.launch(OrderPaySuccess.class, new Intent().putExtra("orderID", "201603010001")
                .putExtra("type", "在线付款"));
        assertTrue(TestApp.shown(paid).contains("订单号：201603010001"));
    }
}
