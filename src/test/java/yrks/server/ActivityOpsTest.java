/*
 * Checks the gift-pack, free-gift and activity operations against the shop server's data, using
 * the call, createOrder, lastOrder and user helpers of ServerCalls for the demo user. Tests read
 * and change server.shop directly, either to set up a case (a pack taken off sale, a device
 * allowed a gift, an activity stopped) or to check stock and order lines after a request.
 */
package yrks.server;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules of the activity, gift-pack and free-gift operations, as the app calls them (the demo user 1001). */
public class ActivityOpsTest extends ServerCalls {

    @Test
    public void aPackBoughtIsOrderedAtItsPriceAsItsProducts() throws Exception {
        // Asking for pack 21 with a count of 2 gives one basket line with the pack's name, count
        // 2, the pack price and activity detail 0.
        JSONObject line = call("Order", "GetShopCart", "&isfrist=0&spreeid=21&spreenum=2").getJSONArray("ol").getJSONObject(0);
        assertEquals("鲜果礼包 2 99.00 0", line.getString("ProductName") + " " + line.getString("PCount") + " "
                + line.getString("SalePrice") + " " + line.getString("ActDetailID"));
        // A total of 2 x 99.00 = 198 is accepted just below, while 122 is refused.
        assertEquals("订单金额有误，请重新下单", createOrder("&PayType=1&isbill=0&TotalAmount=122").getString("msg")); // its products' list prices
        assertEquals("0", createOrder("&PayType=1&isbill=0&TotalAmount=198.0").getString("error"));
        JSONArray lines = lastOrder().getJSONArray("lines");
        // The stored order lists the pack's products, each count multiplied by the 2 packs.
        assertEquals("[1x4, 3x2, 4x2]", "[" + lines.getJSONObject(0).getInt("ProductID") + "x" + lines.getJSONObject(0).getInt("PCount")
                + ", " + lines.getJSONObject(1).getInt("ProductID") + "x" + lines.getJSONObject(1).getInt("PCount")
                + ", " + lines.getJSONObject(2).getInt("ProductID") + "x" + lines.getJSONObject(2).getInt("PCount") + "]");
        // Product 4's stock falls by the 2 units ordered through the packs.
        assertEquals(38, server.shop.find("products", "productID", "4").getInt("PCount"));
        assertEquals("198.00", lastOrder().getString("TotalAmount"));
        assertEquals(0, user().getJSONArray("basket").length());
    }

    @Test
    public void aPackNotOnSaleOrShortOfStockLeavesTheBasketEmpty() throws Exception {
        // Puts an ordinary line in the basket first, so the checks below show that a failed pack
        // request leaves the basket empty.
        assertEquals(0, call("Order", "AddShopCart", "&strList=2,1,0,2").getInt("error"));
        assertEquals(0, call("Order", "GetShopCart", "&isfrist=0&spreeid=21&spreenum=0").getJSONArray("ol").length());
        assertEquals(0, user().getJSONArray("basket").length());
        // 41 packs need more of one product than its stock.
        assertEquals(0, call("Order", "GetShopCart", "&isfrist=0&spreeid=21&spreenum=41").getJSONArray("ol").length()); // 脐橙: 40 in stock
        // Changing the pack's type to 2 takes it off sale.
        ActivityOps.findPack(server.shop, "22").put("type", "2");
        assertEquals(0, call("Order", "GetShopCart", "&isfrist=0&spreeid=22&spreenum=1").getJSONArray("ol").length());
        assertEquals("购物车是空的", createOrder("&PayType=1&isbill=0&TotalAmount=59").getString("msg"));
    }

    @Test
    public void aGiftIsClaimedOnceByTheUserOrTheDeviceNamed() throws Exception {
        // Error 3 while the device is not yet listed in the gift's imeis.
        assertEquals(3, call("Order", "CreateGiftOrder", "&imei=860001&getmethod=1").getInt("error"));
        server.shop.data.getJSONObject("gift").getJSONArray("imeis").put("860001");
        assertEquals(0, call("Members", "getGIFT", "&imei=860001").getInt("error"));
        // Delivery details other than ADDRESS, and getmethod 3, are both refused with 1.
        assertEquals(1, call("Order", "CreateGiftOrder", "&imei=860001&getmethod=2&LinkMan=张三&LinkTel=1&ProvinceId=11&CityId=3701&Address=x").getInt("error"));
        assertEquals(1, call("Order", "CreateGiftOrder", "&imei=860001&getmethod=3").getInt("error"));
        assertEquals("领取成功", call("Order", "CreateGiftOrder", "&imei=860001&getmethod=2" + ADDRESS).getString("msg"));
        JSONObject o = lastOrder();
        // The gift order has type 5, status 1 (paid), a total of 0.00, and the address and city
        // that were sent.
        assertEquals("5 1 0.00 泉城路1号 3701", o.getString("Type") + " " + o.getInt("Status") + " " + o.getString("TotalAmount")
                + " " + o.getString("Address") + " " + o.getInt("CityId"));
        // The gift product's stock drops by one.
        assertEquals(99, server.shop.find("products", "productID", "1").getInt("PCount"));
        // Once the gift is claimed, both the check and a second claim answer 3.
        assertEquals(3, call("Members", "getGIFT", "&imei=860001").getInt("error"));
        assertEquals(3, call("Order", "CreateGiftOrder", "&imei=860001&getmethod=1").getInt("error"));
    }

    @Test
    public void anActivityAnswersByItsTypeAndGivesListPricesOnceStopped() throws Exception {
        // Both lookups answer error 1 for these IDs.
        assertEquals(1, json(server, "/InterFace/Active.aspx?mcode=returnActDetail&actid=1", "").getInt("error"));
        assertEquals(1, json(server, "/InterFace/Active.aspx?mcode=returnActPro&DetailID=2", "").getInt("error"));
        server.shop.find("activities", "DetailID", "1").put("isstart", "0");
        JSONObject p = json(server, "/InterFace/Contents.aspx?type=8&id=1", "").getJSONArray("ProductList").getJSONObject(0);
        assertEquals("0 12.00", p.getString("ActDeatilID") + " " + p.getString("SalePrice"));
        // Activity 2 lists no products.
        assertEquals(0, json(server, "/InterFace/Contents.aspx?type=8&id=2", "").getJSONArray("ProductList").length());
    }
}
