/*
 * Drives the order confirmation screen against the test server: each test first fills the server
 * basket with AddShopCart, then opens the screen as the cart does and checks totals, coupons, the
 * first-order discount, cash on delivery and leaving. Money is checked to the cent on screen, in
 * the extras sent to the payment choice and in the order the server records. The basket string
 * lists '-'-separated lines whose second field, per the inline price comments, is the quantity.
 */
package com.qualelor.yrksmall.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import com.lidroid.xutils.DbUtils;
import com.qualelor.yrksmall.Bean.DBGoodsDetails;
import com.qualelor.yrksmall.FreeAppleAct_Dialog;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import yrks.server.ServerCalls;
import yrks.server.ShopState;

/** Order confirmation, opened as the cart and buy-now open it once AddShopCart has
 *  filled the server's basket; and the rules it rests on: cents, first-order discount, cash on delivery. */
@RunWith(RobolectricTestRunner.class)
public class SubmitOrderTest extends TestApp {

    @Before
    public void setUp() throws Exception {
        TestApp.logIn();
    }

    @Test
    public void loadsTheBasketTheDefaultAddressAndTheUsableCoupons() throws Exception {
        // Two basket lines with quantities 2 and 3 give 共5件 and two rows in the order container.
        SubmitOrder so = open("2,2,0,2-9,3,0,4", 2);
        String shown = TestApp.waitForText(so, "[2张可用]");
        assertTrue(shown, shown.contains("共5件") && shown.contains("¥73.6") && shown.contains("张三")
                && shown.contains("山东省济南市历下区泉城路1号"));
        assertEquals(2, ((ViewGroup) so.findViewById(R.id.ordercontainer)).getChildCount());
    }

    @Test
    public void theGoodsOfTheOrderAreListed() throws Exception {
        // Quantities 2 and 1 give 共3件, the count the goods list title repeats.
        SubmitOrder so = open("2,2,0,2-1,1,11,1", 2);
        TestApp.waitForText(so, "共3件");
        so.findViewById(R.id.size).performClick();
        Activity list = TestApp.launch(TestApp.next(so));
        String shown = TestApp.shown(list);
        assertTrue(shown, shown.contains("商品清单－3") && shown.contains("嘎啦苹果") && shown.contains("x 2")
                && shown.contains("¥9.90") && shown.contains("¥12.00"));
    }

    @Test
    public void aCouponOverItsThresholdComesOffTheTotalToTheCent() throws Exception {
        SubmitOrder so = open("2,7,0,2", 2);                        // 9.80 x 7 = 68.60
        TestApp.waitForText(so, "[2张可用]");
        so.findViewById(R.id.discountcoupon).performClick();
        Intent asked = TestApp.next(so);
        // The coupon screen is asked with the basket total 68.6, against which it checks each
        // coupon's threshold.
        assertEquals(68.6, asked.getDoubleExtra("price", 0), 0);
        DiscountCoupon coupons = TestApp.launch(asked);
        TestApp.waitForText(coupons, "满50减5");
        ViewGroup rows = (ViewGroup) coupons.findViewById(R.id.container);
        rows.getChildAt(0).findViewById(R.id.checkbox).performClick();  // 满100减10: not reached
        // The result code stays 0, RESULT_CANCELED, since 68.6 is under 100.
        assertEquals(0, shadowOf(coupons).getResultCode());
        rows.getChildAt(1).findViewById(R.id.checkbox).performClick();
        // 满50减5 applies to 68.6, so the coupon screen returns code 1000 with the coupon.
        assertEquals(1000, shadowOf(coupons).getResultCode());
        shadowOf(so).receiveResult(asked, 1000, shadowOf(coupons).getResultIntent());
        // 68.60 less 5.00 gives 63.60, shown without the trailing zero as ¥63.6.
        assertEquals("¥63.6", text(so, R.id.orderprice));
        assertEquals("满50.00减5.00元优惠券", text(so, R.id.dc_text));

        so.findViewById(R.id.submitorder).performClick();
        Intent pay = TestApp.next(so);
        assertEquals(ChoosePayType.class.getName(), pay.getComponent().getClassName());
        assertEquals(63.6, pay.getDoubleExtra("orderPrice", 0), 0);
        // The server order keeps two decimals, and coupon index 1 is marked used with Status 1.
        assertEquals("63.60", lastOrder().getString("TotalAmount"));
        assertEquals(1, ShopState.user(server, TestApp.USERID).getJSONArray("coupons").getJSONObject(1).getInt("Status"));
    }

    @Test
    public void submittingCashOnDeliveryOrdersTheBasketAndEmptiesTheLocalCart() throws Exception {
        DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication(), "DBGoodsDetails");
        // Two local cart rows, products 5 and 6; only product 5 is ordered, so the other must
        // survive.
        db.save(row("5", "有机菠菜"));
        db.save(row("6", "小白菜"));
        // The ampersands in address and remark must reach the server whole.
        ShopState.user(server, TestApp.USERID).getJSONArray("addresses").getJSONObject(0).put("Address", "山东省济南市历下区泉城路1号A&B座");
        SubmitOrder so = open("5,2,0,1", 2);
        TestApp.waitForText(so, "¥13.0");
        so.findViewById(R.id.payll).performClick();
        // Item 1 of the pay dialog is cash on delivery, as the type extra later confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((Switch) so.findViewById(R.id.msgswitch)).setChecked(true);
        ((EditText) ((ViewGroup) so.findViewById(R.id.msgcontainer)).getChildAt(0)).setText("放门卫室&电话联系");
        so.findViewById(R.id.submitorder).performClick();
        Intent done = TestApp.next(so);
        assertEquals(OrderPaySuccess.class.getName(), done.getComponent().getClassName());
        assertEquals("货到付款", done.getStringExtra("type"));
        JSONObject order = lastOrder();
        assertEquals(done.getStringExtra("orderID"), order.getString("orderId"));
        // Cash on delivery records Status 1 and PayType 0, and the screen goes straight to the
        // result page, not the payment choice.
        assertEquals(1, order.getInt("Status"));
        assertEquals(0, order.getInt("PayType"));
        assertEquals("山东省济南市历下区泉城路1号A&B座 放门卫室&电话联系", order.getString("Address") + " " + order.getString("ReMark"));
        // Product 5's local row is removed, leaving the 小白菜 row as the only one.
        assertEquals("小白菜", db.findAll(DBGoodsDetails.class).get(0).getProductName());
        assertEquals(1, db.findAll(DBGoodsDetails.class).size());
    }

    @Test
    public void leavingAsksFirst() throws Exception {
        SubmitOrder so = open("2,1,0,2", 2);
        // Back is sent as a down and an up event; instead of finishing, the screen starts the exit
        // dialog with IS_EXIT.
        so.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        so.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent ask = TestApp.next(so);
        assertTrue(ask.getBooleanExtra("IS_EXIT", false));
        FreeAppleAct_Dialog dialog = TestApp.launch(ask);
        assertTrue(TestApp.shown(dialog).contains("订单还未提交，确定要离开吗？"));
        dialog.findViewById(R.id.ok).performClick();
        // The dialog's OK only sets its own result; the screen finishes once that result is fed
        // back to it.
        assertTrue(!so.isFinishing());
        shadowOf(so).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertTrue(so.isFinishing());
    }

    @Test
    public void theFirstOrderOfOneShopHasItsDiscountToTheCent() throws Exception {
        // An empty order history makes this the user's first order, so the first-order discount
        // applies.
        ShopState.user(server, TestApp.USERID).put("orders", new JSONArray());
        SubmitOrder so = open("1,2,11,1-5,2,0,1", 1);                  // 9.90 x 2 + 6.50 x 2 = 32.80
        String shown = TestApp.waitForText(so, "首单满30减5");
        // 32.80 less 5.00 gives 27.80, and the server order records the 5.00 as cousMoney.
        TestApp.waitForText(so, "¥27.8");
        assertEquals("¥27.8", text(so, R.id.orderprice));
        so.findViewById(R.id.submitorder).performClick();
        assertEquals(ChoosePayType.class.getName(), TestApp.next(so).getComponent().getClassName());
        assertEquals("5.00", lastOrder().getString("cousMoney"));
        // The warning that mixed-shop orders lose the discount is absent from the text captured
        // when the discount appeared.
        assertTrue(shown, !shown.contains("不同店铺商品组合订单不享受首单优惠"));
    }

    @Test
    public void aCouponTheDiscountedTotalNoLongerReachesIsNotSent() throws Exception {
        ShopState.user(server, TestApp.USERID).put("orders", new JSONArray());
        SubmitOrder so = open("1,4,0,1-5,1,0,1", 1);                  // 12.00 x 4 + 6.50 = 54.50, less 5 first
        TestApp.waitForText(so, "首单满30减5");
        // 54.50 less the 5.00 first-order discount is 49.50, below the 50.00 threshold of the
        // coupon returned next.
        TestApp.waitForText(so, "¥49.5");
        so.findViewById(R.id.discountcoupon).performClick();
        Intent asked = TestApp.next(so);                             // 满50减5, as picked on the 54.50 before the discount
        // The coupon result is fed back by hand with the extras the coupon screen returns: price,
        // saleprice and id.
        shadowOf(so).receiveResult(asked, 1000, new Intent().putExtra("price", "5.00").putExtra("saleprice", "50.00").putExtra("id", "2"));
        // The coupon no longer fits the discounted total, so the price stays ¥49.5 and the server
        // keeps the coupon unused, Status 0.
        assertEquals("¥49.5", text(so, R.id.orderprice));
        so.findViewById(R.id.submitorder).performClick();
        assertEquals(ChoosePayType.class.getName(), TestApp.next(so).getComponent().getClassName());
        assertEquals("49.50", lastOrder().getString("TotalAmount"));
        assertEquals(0, ShopState.user(server, TestApp.USERID).getJSONArray("coupons").getJSONObject(1).getInt("Status"));
    }

    @Test
    public void cashOnDeliveryOutsideJinanIsRefused() throws Exception {
        SubmitOrder so = open("5,2,0,1", 2);
        TestApp.waitForText(so, "¥13.0");
        // Tapping the address block opens the address list in pick mode, CLICK_TYPE 1.
        so.findViewById(R.id.address).performClick();
        Intent pick = TestApp.next(so);
        assertEquals(1, pick.getIntExtra("CLICK_TYPE", 0));
        // A Qingdao address, city 3702, is returned with code 998 as a row tap in the address list
        // would.
        shadowOf(so).receiveResult(pick, 998, new Intent().putExtra("address", "山东省青岛市市南区香港中路8号")
                .putExtra("name", "李四").putExtra("num", "13900000000").putExtra("provinceId", "37").putExtra("cityId", "3702"));
        so.findViewById(R.id.payll).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("亲，目前只支持济南市内货到付款。", text(so, R.id.hinit));
        so.findViewById(R.id.submitorder).performClick();
        assertEquals("亲，收获地址不在配送范围之内，换一个地址哦～",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After a short settle the user's order list still holds 8 entries, so no order was sent.
        TestApp.settle(300);
        assertEquals(8, ShopState.user(server, TestApp.USERID).getJSONArray("orders").length());
    }

    /** Fills the basket as the cart's 结算 or 立即购买 does, then opens confirmation with the caller's extras. */
    private SubmitOrder open(String strList, int isfrist) throws Exception {
        // The basket must be filled on the server before the screen opens, since the screen loads
        // its goods from that basket.
        assertEquals("{\"error\":0}", ServerCalls.post(server, "/InterFace/Order.aspx?authtoken=" + TestApp.AUTHTOKEN
                + "&mcode=AddShopCart&userid=" + TestApp.USERID + "&strList=" + strList, ""));
        return TestApp.launch(SubmitOrder.class, new Intent().putExtra("isfrist", isfrist).putExtra("isfromshoppingcart", true));
    }

    /**
     * A local cart row where only the ID and name vary; every other field is fixed.
     */
    private static DBGoodsDetails row(String id, String name) {
        DBGoodsDetails row = new DBGoodsDetails();
        row.setProductID(id);
        row.setProductName(name);
        row.setPrice("1.00");
        row.setSize("2");
        row.setMainPic("");
        row.setActDeatilID("0");
        row.setUnitDes("");
        row.setCorID("1");
        return row;
    }
}
