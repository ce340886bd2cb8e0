/*
 * Exercises the cart and checkout operations as user 1001 through the ServerCalls helpers: basket
 * lines, the cart summary, order creation with coupons and the first-order discount, cash on
 * delivery, addresses, and payment records. Many assertions depend on state left by the request
 * before, such as a basket emptied by a successful order or a coupon marked used. strList carries
 * lines separated by dashes, each of four comma-separated numbers. Going by the one-shop and
 * two-shop cases, these are product, count, activity detail and shop.
 */
package yrks.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules of the cart and checkout operations, as the app calls them (the demo user 1001). */
public class CartOpsTest extends ServerCalls {

    @Test
    public void totalsAreInCentsAndTheCouponNeedsMoreThanItsThreshold() throws Exception {
        // 9.80 x 2 + 18.00 x 3 = 73.60, less the coupon 满50减5
        assertEquals(0, call("Order", "AddShopCart", "&strList=2,2,0,2-9,3,0,4").getInt("error"));
        // The cart for this basket comes back with flag false.
        JSONObject cart = call("Order", "GetShopCart", "&isfrist=2");
        assertEquals(false, cart.get("flag"));
        assertEquals("9.80", cart.getJSONArray("ol").getJSONObject(0).getString("Price"));
        // 73.60 - 5 = 68.60; 68.59 misses by one cent and is refused, because totals are compared
        // in cents.
        assertEquals("订单金额有误，请重新下单", createOrder("&TotalAmount=68.59&CouID=2&PayType=1").getString("msg"));
        // Coupon 3 is refused for this cart.
        assertEquals("优惠券不可用", createOrder("&TotalAmount=63.6&CouID=3&PayType=1").getString("msg"));
        JSONObject ok = createOrder("&TotalAmount=68.6&CouID=2&PayType=1");
        assertEquals("0", ok.getString("error"));
        JSONObject o = lastOrder();
        assertEquals(ok.getString("orderid"), o.getString("orderId"));
        assertEquals("68.60", o.getString("TotalAmount"));
        assertEquals("5.00", o.getString("cousMoney"));
        assertEquals(0, o.getInt("Status"));
        // The second coupon in the user's list is ID 2, now marked used (Status 1).
        JSONObject coupon = new JSONArray(post("Members", "GetMyCoupons", ME)).getJSONObject(1);
        assertEquals("2", coupon.getString("ID"));
        assertEquals("1", coupon.getString("Status"));
        assertEquals(0, user().getJSONArray("basket").length());
        // Product 2's stock falls by the 2 units ordered; the cancel test sees it at 80 again.
        assertEquals(78, server.shop.find("products", "productID", "2").getInt("PCount"));
        // The successful order emptied the basket.
        assertEquals("购物车是空的", createOrder("&TotalAmount=68.6&PayType=1").getString("msg"));

        // exactly the threshold is not enough: 4.00 x 25 = 100.00 against 满100减10
        call("Order", "AddShopCart", "&strList=6,25,0,4");
        // 100.00 is not more than the threshold of 100, so coupon 1 is refused.
        assertEquals("优惠券不可用", createOrder("&TotalAmount=90&CouID=1&PayType=1").getString("msg"));
        call("Order", "AddShopCart", "&strList=6,26,0,4");
        // 4.00 x 26 = 104.00, less 10 = 94.00.
        assertEquals("0", createOrder("&TotalAmount=94.00&CouID=1&PayType=1").getString("error"));
    }

    @Test
    public void theFirstOrderOfOneShopOverTheThresholdHasTheDiscount() throws Exception {
        // The seed user already has orders, so there is no first-order offer (2).
        assertEquals(2, call("Order", "IsFirst", "").getInt("error"));
        // Clearing the user's orders directly makes the next order a first order.
        user().put("orders", new JSONArray());
        JSONObject first = call("Order", "IsFirst", "");
        assertEquals(0, first.getInt("error"));
        assertEquals("首单满30减5", first.getJSONArray("list").getJSONObject(0).getString("Remark"));

        call("Order", "AddShopCart", "&strList=6,7,0,4-9,1,0,4");          // 28 + 18 = 46, one shop
        assertTrue(call("Order", "GetShopCart", "&isfrist=1").getBoolean("flag"));
        // 46 is over 30, so a first-order total that leaves out the 5 is refused.
        assertEquals("首单优惠金额有误", createOrder("&TotalAmount=46&PayType=1&isfrist=1&FirstMoney=0").getString("msg"));
        call("Order", "AddShopCart", "&strList=6,7,0,4-2,1,0,2");          // two shops: no discount
        // 7 x 4.00 + 9.80 = 37.80, less 5 = 32.80, but across two shops the discount is not
        // allowed.
        assertEquals("此订单不享受首单优惠", createOrder("&TotalAmount=32.8&PayType=1&isfrist=1&FirstMoney=5").getString("msg"));
        call("Order", "AddShopCart", "&strList=6,7,0,4");                  // 28, under 30: nothing off
        // 28 takes no discount, and this order still ends the first-order state.
        assertEquals("0", createOrder("&TotalAmount=28.0&PayType=1&isfrist=1&FirstMoney=0").getString("error"));
        assertEquals(2, call("Order", "IsFirst", "").getInt("error"));

        user().put("orders", new JSONArray());
        call("Order", "AddShopCart", "&strList=6,8,0,4");                  // 32 - 5
        assertEquals("0", createOrder("&TotalAmount=27.0&PayType=1&isfrist=1&FirstMoney=5").getString("error"));
        // The first-order discount is recorded in cousMoney.
        assertEquals("5.00", lastOrder().getString("cousMoney"));
    }

    @Test
    public void cashOnDeliveryOnlyInJinan() throws Exception {
        // Two units of product 5 make the total of 13 used below.
        call("Order", "AddShopCart", "&strList=5,2,0,1");
        // The same address with city 3702 in place of 3701.
        String qingdao = ADDRESS.replace("3701", "3702");
        assertEquals("目前只支持济南市内货到付款",
                call("Order", "CreateOrder", qingdao + "&TotalAmount=13&PayType=0").getString("msg"));
        // Online payment (PayType 1) is accepted outside 3701.
        assertEquals("0", call("Order", "CreateOrder", qingdao + "&TotalAmount=13&PayType=1").getString("error"));
        call("Order", "AddShopCart", "&strList=5,2,0,1");
        assertEquals("0", createOrder("&TotalAmount=13&PayType=0&remark=请尽快&isbill=1&billtype=2&billtitle=某公司").getString("error"));
        JSONObject cod = lastOrder();
        // A cash-on-delivery order starts at status 1, while an online order waits at 0.
        assertEquals(1, cod.getInt("Status"));
        assertEquals("某公司", cod.getString("BillTitle"));
        // The seed has eight orders (indexes 0-7), so index 8 is the online order to 3702 placed
        // above, still unpaid.
        assertEquals(3702, user().getJSONArray("orders").getJSONObject(8).getInt("CityId"));
        assertEquals(0, user().getJSONArray("orders").getJSONObject(8).getInt("Status"));
    }

    @Test
    public void oneDefaultAddressPerUserAndOnlyOwnAddressesChange() throws Exception {
        // The second address is added with IsDefault 0.
        assertEquals(0, call("Members", "addAddress", ADDRESS.replace("1号", "2号")).getInt("error"));
        JSONArray list = new JSONArray(post("Members", "GetAddress", ME));
        assertEquals(2, list.length());
        assertEquals("山东省济南市", list.getJSONObject(1).getString("CityName"));
        assertEquals(0, list.getJSONObject(1).getInt("IsDefault"));
        String second = list.getJSONObject(1).getString("ID");
        // IsAddress makes the given address the default and clears the flag on the other.
        assertEquals(0, call("Members", "IsAddress", "&addressid=" + second).getInt("error"));
        list = new JSONArray(post("Members", "GetAddress", ME));
        assertEquals(0, list.getJSONObject(0).getInt("IsDefault"));
        assertEquals(1, list.getJSONObject(1).getInt("IsDefault"));
        // City 1101 is refused with error 1.
        assertEquals(1, call("Members", "addAddress", ADDRESS.replace("3701", "1101")).getInt("error"));
        // An address ID the user does not have gets 2.
        assertEquals(2, call("Members", "DeleteAddress", "&addressid=99").getInt("error"));
        assertEquals(0, call("Members", "DeleteAddress", "&addressid=" + second).getInt("error"));
        // Deleting the default address makes the remaining one the default.
        assertEquals(1, new JSONArray(post("Members", "GetAddress", ME)).getJSONObject(0).getInt("IsDefault"));
        // After the last address is deleted, the next one added becomes the default.
        call("Members", "DeleteAddress", "&addressid=1");
        call("Members", "addAddress", ADDRESS.replace("&CityId=3701", "&CityId=3702"));
        assertEquals(1, new JSONArray(post("Members", "GetAddress", ME)).getJSONObject(0).getInt("IsDefault"));
        // A wrong token gets an empty list, not an error object.
        assertEquals("[]", post("Members", "GetAddress", "&userid=1001&authtoken=wrong"));
    }

    @Test
    public void basketAndCartRefreshFollowStockAndActivities() throws Exception {
        // The unknown 99 and the repeated 1 are dropped, leaving two rows in the order asked.
        JSONArray rows = new JSONArray(post("Product", "getProductByIdList", "&ProductId=1,99,2,1"));
        assertEquals(2, rows.length());
        assertEquals("11", rows.getJSONObject(0).getString("ActDeatilID"));
        assertEquals("9.90", rows.getJSONObject(0).getString("SalePrice"));
        assertEquals("0", rows.getJSONObject(1).getString("ActDeatilID"));

        // Asking for 31 of product 10 gives error 2.
        assertEquals(2, call("Order", "AddShopCart", "&strList=10,31,0,1").getInt("error"));
        assertEquals(4, call("Order", "AddShopCart", "&strList=2,1,12,2").getInt("error"));
        // A request with no user gets error 1.
        assertEquals(1, new JSONObject(post("Order", "AddShopCart", "&userid=null&authtoken=&strList=2,1,0,2")).getInt("error"));
        call("Order", "AddShopCart", "&strList=1,2,11,1");
        JSONObject line = call("Order", "GetShopCart", "").getJSONArray("ol").getJSONObject(0);
        assertEquals("9.90", line.getString("SalePrice"));
        assertEquals("11", line.getString("ActDetailID"));
        // 2 x 9.90 = 19.80, at the activity price.
        assertEquals("0", createOrder("&TotalAmount=19.8&PayType=1").getString("error"));
    }

    @Test
    public void payInfoPaysAnUnpaidOrderItsTotal() throws Exception {
        // 19.7 is not the order's total of 19.8, so the answer is error 3.
        assertEquals(3, call("Order", "PayInfo", "&orderId=201603010001&paystatus=1&paytype=1&payvalue=19.7").getInt("error"));
        assertEquals(0, call("Order", "PayInfo", "&orderId=201603010001&paystatus=1&paytype=1&payvalue=19.8").getInt("error"));
        JSONObject o = user().getJSONArray("orders").getJSONObject(0);
        assertEquals(1, o.getInt("Status"));
        assertFalse(o.getString("PayTime").isEmpty());
        // A second payment of the same order, and a payment of the cancelled order 201603050001,
        // both get error 2.
        assertEquals(2, call("Order", "PayInfo", "&orderId=201603010001&paystatus=1&paytype=1&payvalue=19.8").getInt("error"));
        assertEquals(2, call("Order", "PayInfo", "&orderId=201603050001&paystatus=1&paytype=1&payvalue=22").getInt("error"));
    }
}
