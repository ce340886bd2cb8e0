/*
 * Tests the my-orders screen against the test server's shop state, opening it on one tab through
 * the flag extra or on the all tab without one. Orders come from the seed or from placeOrder,
 * which makes the same AddShopCart and CreateOrder calls checkout makes. order() and ShopState
 * expose an order's server JSON, which tests edit to move an order along or read to check what a
 * tap changed. card, button, cards and text walk the card views by fixed child indexes, so a
 * change to the card layout must be matched here. Tests that stop the server start a new one and
 * reassign server before ending.
 */
package com.qualelor.yrksmall.Activity.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualelor.yrksmall.Activity.ChoosePayType;
import com.qualelor.yrksmall.Activity.Index;
import com.qualelor.yrksmall.Fragment.OrderFrag_All;
import com.qualelor.yrksmall.Fragment.OrderFrag_Pay;
import com.qualelor.yrksmall.R;
import com.qualelor.yrksmall.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import yrks.server.ServerCalls;
import yrks.server.ShopState;

/** My orders as 我的 opens them, on the seed's orders and on orders placed as checkout places them;
 *  the shop ships an order only through the server's state. */
@RunWith(RobolectricTestRunner.class)
public class AllOrdersTest extends TestApp {

    @Before
    public void setUp() throws Exception {
        TestApp.logIn();
    }

    @Test
    public void myOrdersByTabPageByPageWithTheEmptyView() throws Exception {
        Activity index = TestApp.openMine("演示用户");
        index.findViewById(R.id.rlay1).performClick();
        // The rlay1 row of 我的 starts AllOrders with no flag, so it opens on all orders.
        AllOrders orders = TestApp.launch(TestApp.next(index));
        // Waiting for the oldest seeded order means the first page is fully drawn: eight cards,
        // with 201603080001 first.
        card(orders, "201603010001");
        assertEquals(8, cards(orders).getChildCount());
        assertEquals("订单号：201603080001", text(cards(orders).getChildAt(0), 0, 0));
        ((OrderFrag_All) orders.getFragmentManager().findFragmentById(R.id.container)).onRefresh(null);   // pull up
        TestApp.toast("已显示全部订单");
        assertEquals(8, cards(orders).getChildCount());

        tab(orders, R.id.say);
        assertEquals("交易完成", text(card(orders, "201603040001"), 0, 1));
        assertEquals(1, cards(orders).getChildCount());
        // Emptying the user's orders on the server before switching tabs makes the 待收货 tab load
        // nothing and show the empty view.
        ShopState.user(server, TestApp.USERID).put("orders", new JSONArray());
        tab(orders, R.id.shouhuo);
        TestApp.shows(orders, "暂无订单");
    }

    @Test
    public void theCardsPicturesOpenTheOrdersDetails() throws Exception {
        // Giving 蜜橘 a picture path and deleting its cached crop makes the test prove that the
        // card's picture is fetched and cached under the cropped name.
        ShopState.data(server).getJSONArray("products").getJSONObject(2).put("MainPic", "/pic/tangerine.jpg");  // 蜜橘
        File cached = new File("/sdcard/yrksCache/yrksCachetangerine_cropped.jpg");              // the name looked up
        cached.delete();
        AllOrders orders = open(-1);
        // Child 2 of a card is its picture row, and a tap there starts OrderDetails for that
        // card's order.
        card(orders, "201603030001").getChildAt(2).performClick();
        OrderDetails details = TestApp.launch(TestApp.next(orders));
        String shown = TestApp.waitForText(details, "章丘大葱");
        for (String s : new String[]{"订单号：201603030001", "订单状态：已发货", "张三", "在线支付", "单位", "济南某某科技有限公司",
                "暂无留言", "蜜橘", "¥15.00", "x 2", "¥31.0", "下单时间：2016-03-03 09:00:00"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // Waiting for the file means the picture download and its crop finished within the test.
        TestApp.until(cached::exists);
    }

    @Test
    public void cancellingAnUnpaidOrderGivesItsCouponBack() throws Exception {
        // Placing with CouID=2 uses a coupon; after the cancel, the order's Type must be 1 and the
        // coupon at index 1 of the user's coupons must have Status 0 again.
        String id = placeOrder("2,7,0,2", "&TotalAmount=63.6&CouID=2&PayType=1");
        AllOrders orders = open(0);
        button(card(orders, id), 1).performClick();
        confirm();
        TestApp.toast("订单已取消");
        assertEquals("1", order(id).getString("Type"));
        assertEquals(0, ShopState.user(server, TestApp.USERID).getJSONArray("coupons").getJSONObject(1).getInt("Status"));
        // The cancelled order leaves the 待付款 tab, so only the seeded unpaid card remains.
        assertEquals(1, cards(orders).getChildCount());
    }

    @Test
    public void payingAnUnpaidOrderOpensThePaymentWhichWeChatLeavesUnpaid() throws Exception {
        String id = placeOrder("6,3,0,4", "&TotalAmount=12&PayType=1");
        AllOrders orders = open(0);
        // Button 2, the right one, on an unpaid card is pay; it starts ChoosePayType with the
        // order's ID and its 12.0 total as extras.
        button(card(orders, id), 2).performClick();
        Intent pay = TestApp.next(orders);
        assertEquals(id, pay.getStringExtra("orderID"));
        assertEquals(12.0, pay.getDoubleExtra("orderPrice", 0), 0);
        ChoosePayType choose = TestApp.launch(pay);
        choose.findViewById(R.id.pay).performClick();
        // The WeChat payment does not complete here, so after the toast the order's Status stays
        // 0.
        assertEquals("微信支付未完成", ShadowToast.getTextOfLatestToast());
        TestApp.settle(300);
        assertEquals(0, order(id).getInt("Status"));
    }

    @Test
    public void aReturnIsAskedWithTheReasonTyped() throws Exception {
        AllOrders orders = open(1);
        ViewGroup card = card(orders, "201603020001");
        button(card, 1).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("太慢了 & 不要#1");
        confirm();
        TestApp.toast("退单申请已受理，请耐心等待");
        // After the return the order's Type is 2, and the card's left button is relabelled to say
        // a return was applied for.
        assertEquals("2", order("201603020001").getString("Type"));
        assertEquals("太慢了 & 不要#1", order("201603020001").getString("ReturnReason"));
        assertEquals("已申请退单", button(card, 1).getText().toString());
    }

    @Test
    public void receiptOfAShippedOrderFinishesIt() throws Exception {
        String id = placeOrder("6,3,0,4", "&TotalAmount=12&PayType=0");
        // Status 3 puts the new order on the 待收货 tab; confirming receipt moves it to 4 and off
        // that tab.
        order(id).put("Status", 3);                                    // the shop ships it
        AllOrders orders = open(3);
        button(card(orders, id), 2).performClick();
        confirm();
        TestApp.toast("已确认收货");
        assertEquals(4, order(id).getInt("Status"));
        assertEquals(2, cards(orders).getChildCount());                // 201603030001 and 201603070001 stay
    }

    @Test
    public void aReturnMarksTheTappedCardNotTheLastOne() throws Exception {
        AllOrders orders = open(0);
        card(orders, "201603010001");
        OrderFrag_Pay pay = (OrderFrag_Pay) orders.getFragmentManager().findFragmentById(R.id.container);
        // Each row is a state label, an order ID, a total and a last field; after drawing them
        // through initview with 0 and then 1, the return must relabel the card that was tapped,
        // not the one drawn last.
        ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>(Arrays.asList(
                new ArrayList<String>(Arrays.asList("待发货", "201603020001", "19.50", "0")),
                new ArrayList<String>(Arrays.asList("已发货", "201603030001", "31.00", "0"))));
        pay.initview(0, rows);
        pay.initview(1, rows);
        button(card(orders, "201603020001"), 1).performClick();
        confirm();
        assertEquals("已申请退单", button(card(orders, "201603020001"), 1).getText().toString());
        assertEquals("申请退单", button(card(orders, "201603030001"), 1).getText().toString());
    }

    @Test
    public void aFailedPageKeepsTheOrdersShownAndItsRetryLoadsIt() throws Exception {
        copies("201603040001", 4);                                     // 12 orders: pages of 10 in 全部
        AllOrders orders = open(-1);
        card(orders, "201603010001");
        assertEquals(10, cards(orders).getChildCount());
        // With the server stopped, the next page fails: the ten cards stay and a retry view is
        // appended as the eleventh child.
        server.stop();
        ((OrderFrag_All) orders.getFragmentManager().findFragmentById(R.id.container)).onRefresh(null);   // pull up
        TestApp.shows(orders, "网络连接失败");
        assertEquals(11, cards(orders).getChildCount());               // the cards and the retry view
        // The new server starts without the copies, so they are added again before the retry
        // button loads the second page.
        server = TestApp.startServer();
        copies("201603040001", 4);
        cards(orders).findViewById(R.id.button).performClick();        // 重新加载
        // 201602010001 is the copy listed last, so its card shows that the second page arrived.
        card(orders, "201602010001");
        assertEquals(12, cards(orders).getChildCount());
    }

    @Test
    public void aPullAfterAFailedPageLoadsThatPage() throws Exception {
        copies("201603010001", 20);                                    // 21 unpaid orders: pages of 20 in 待付款
        AllOrders orders = open(0);
        card(orders, "201603010001");
        assertEquals(20, cards(orders).getChildCount());
        server.stop();
        OrderFrag_Pay pay = (OrderFrag_Pay) orders.getFragmentManager().findFragmentById(R.id.container);
        pay.onRefresh(null);                                           // pull up
        TestApp.shows(orders, "网络连接失败");
        server = TestApp.startServer();
        copies("201603010001", 20);
        // A second pull after the failure must load the same second page, bringing the count to
        // 21.
        pay.onRefresh(null);                                           // pull up again
        card(orders, "201602010001");
        assertEquals(21, cards(orders).getChildCount());
    }

    @Test
    public void tabsLeftBeforeTheirOrdersCameLeaveTheScreenWorking() throws Exception {
        AllOrders orders = open(-1);
        // The first pass clicks through every tab while the server answers, and the second does so
        // with it stopped, so each tab's request fails after the user has already moved on.
        for (int pass = 0; pass < 2; pass++) {                         // answered, then unreachable
            for (int tab : new int[]{R.id.pay, R.id.shouhuo, R.id.waitget, R.id.say, R.id.all}) {
                orders.findViewById(tab).performClick();
                // Runs the fragment transaction each tab click queued, so the tabs replace one
                // another immediately instead of after the loop.
                orders.getFragmentManager().executePendingTransactions();
            }
            if (pass == 0) {
                card(orders, "201603080001");
                server.stop();
            }
        }
        TestApp.shows(orders, "网络连接失败");
        server = TestApp.startServer();
    }

    @Test
    public void aReturnOrReceiptThatCannotReachTheShopSaysSo() throws Exception {
        AllOrders toShip = open(1);                                    // 待发货
        ViewGroup card = card(toShip, "201603020001");
        // Each button is tapped after the server stops, so each confirmed request fails and the
        // same network-error toast is expected.
        server.stop();
        button(card, 1).performClick();                                // 申请退单
        confirm();
        TestApp.toast("网络异常，请稍后再试");
        server = TestApp.startServer();
        AllOrders shipped = open(3);                                   // 待收货
        card = card(shipped, "201603030001");
        server.stop();
        // Toasts are reset between checks so that each expected toast comes from the latest tap,
        // not an earlier one.
        ShadowToast.reset();
        button(card, 1).performClick();                                // 申请退单
        confirm();
        TestApp.toast("网络异常，请稍后再试");
        ShadowToast.reset();
        button(card, 2).performClick();                                // 确认收货
        confirm();
        TestApp.toast("网络异常，请稍后再试");
        server = TestApp.startServer();
    }

    @Test
    public void aRecreatedScreenShowsItsTabOnce() throws Exception {
        ActivityController<AllOrders> screen = Robolectric.buildActivity(AllOrders.class, new Intent().putExtra("flag", 3)).setup();
        card(screen.get(), "201603030001");
        // Recreating the activity must not add a second fragment: the container keeps exactly one
        // child.
        screen.recreate();
        card(screen.get(), "201603030001");
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void keysOtherThanBackAreLeftToTheSystem() throws Exception {
        AllOrders orders = open(-1);
        // Volume up is not consumed, while back is consumed and starts Index.
        assertFalse(orders.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(orders.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Index.class.getName(), TestApp.next(orders).getComponent().getClassName());
    }

    /** AllOrders as 我的's rows open it: flag 0 待付款, 1 待发货, 3 待收货, 4 待评价; -1 (none) all. */
    public static AllOrders open(int flag) throws Exception {
        Intent intent = new Intent();
        // Negative values add no extra, which matches how the all-orders row starts the screen.
        if (flag >= 0) {
            intent.putExtra("flag", flag);
        }
        return TestApp.launch(AllOrders.class, intent);
    }

    /** The card of the order on the tab shown, once it is there. */
    public static ViewGroup card(Activity orders, String orderId) throws Exception {
        // Waiting for the order number first means the scan below runs on a drawn list; the number
        // is row 0, text 0 of each card.
        TestApp.shows(orders, "订单号：" + orderId);
        for (int i = 0; i < cards(orders).getChildCount(); i++) {
            if (text(cards(orders).getChildAt(i), 0, 0).equals("订单号：" + orderId)) {
                return (ViewGroup) cards(orders).getChildAt(i);
            }
        }
        // Thrown when no card's first text equals the order number.
        throw new AssertionError(orderId);
    }

    /** A button of a card's bottom row: 1 the left one, 2 the right one. */
    public static Button button(ViewGroup card, int i) {
        // The bottom row is child 4 of the card.
        return (Button) ((ViewGroup) card.getChildAt(4)).getChildAt(i);
    }

    private static ViewGroup cards(Activity orders) {
        // The fragment in the activity's container has its own view holding a second view with the
        // same container ID, which holds the cards; searching from the fragment's view finds that
        // inner one.
        return (ViewGroup) orders.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.container);
    }

    private static String text(android.view.View card, int row, int i) {
        // Reads child i of the given row of a card; the tests take row 0, child 0 as the order
        // number and row 0, child 1 as the order state.
        return ((TextView) ((ViewGroup) ((ViewGroup) card).getChildAt(row)).getChildAt(i)).getText().toString();
    }

    private static void tab(Activity orders, int id) {
        orders.findViewById(id).performClick();
        TestApp.idle();
    }

    private static void confirm() {
        // Confirms the latest alert dialog, then runs queued work so the result of its request is
        // handled before the assertions.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    /** An order placed as checkout places it: the basket (AddShopCart), then CreateOrder. */
    private String placeOrder(String strList, String more) throws Exception {
        // Each request is an Order.aspx call carrying the logged-in user's ID and auth token, with
        // mcode naming the operation; the contact name and address are URL-encoded as UTF-8.
        String me = "/InterFace/Order.aspx?userid=" + TestApp.USERID + "&authtoken=" + TestApp.AUTHTOKEN + "&mcode=";
        ServerCalls.json(server, me + "AddShopCart&strList=" + strList, "");
        // The order ID returned in the orderid field is the key the tests later use to look the
        // order up.
        return ServerCalls.json(server, me + "CreateOrder&LinkMan=" + URLEncoder.encode("张三", "UTF-8")
                + "&LinkTel=13800000000&ProvinceId=37&CityId=3701&Address=" + URLEncoder.encode("泉城路1号", "UTF-8") + more, "")
                .getString("orderid");
    }

    /** n copies of an order, placed on the n days before March 2016 (201602dd0001), so they list after the seed's. */
    private void copies(String of, int n) throws Exception {
        // Each copy round-trips the source order through toString, so edits touch only the copy,
        // then gets a new orderId and CTime; day 3 is padded to 03 by %02d and placed between the
        // 201602 prefix and the 0001 suffix.
        for (int day = 1; day <= n; day++) {
            String d = String.format("%02d", day);
            ShopState.user(server, TestApp.USERID).getJSONArray("orders").put(new JSONObject(order(of).toString())
                    .put("orderId", "201602" + d + "0001").put("CTime", "2016-02-" + d + " 09:00:00"));
        }
    }

    private JSONObject order(String id) throws Exception {
        return ShopState.order(server, TestApp.USERID, id);
    }
}
