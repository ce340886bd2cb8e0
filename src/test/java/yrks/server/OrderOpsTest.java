/*
 * Lists orders by tab and page, then drives the order actions (cancel, return, confirm receipt,
 * comment, image upload) against the shop server for user 1001 and checks each order's Status and
 * Type afterwards. The ids and order helpers read the list answer and the stored order, and upload
 * posts a hand-built multipart body to UpLoadImg. Repeating an action on the same order is
 * expected to fail with error 2, so each test runs its steps in a fixed order.
 */
package yrks.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The order state rules as the app's tabs and buttons call them (the demo user 1001): which
 *  tab lists which order, what each button does to an order, and what a second cancel, return, receipt or
 *  comment gets. */
public class OrderOpsTest extends ServerCalls {

    @Test
    public void eachTabListsItsOrdersNewestFirstPageByPage() throws Exception {
        // Without a status all eight seed orders appear, newest ID first.
        assertEquals("201603080001 201603070001 201603060001 201603050001 201603040001 201603030001 201603020001 201603010001",
                ids(""));
        assertEquals("201603010001", ids("&status=0"));                              // not the cancelled 050001
        // Tab 1 lists the three orders with status 1.
        assertEquals("201603080001 201603060001 201603020001", ids("&status=1"));
        assertEquals("201603070001 201603030001", ids("&status=3"));
        assertEquals("201603040001", ids("&status=5"));
        // Page 2 of size 3 holds the fourth to sixth newest; page 4 is past the end and empty.
        assertEquals("201603050001 201603040001 201603030001", ids("&page=2&pagesize=3"));
        assertEquals("201603020001 201603010001", ids("&page=3&pagesize=3"));
        assertEquals("", ids("&page=4&pagesize=3"));
        JSONObject first = new JSONArray(post("Order", "GetOrderList", ME + "&status=3")).getJSONObject(0);
        assertEquals("已发货", first.getString("orderStatus"));
        // In this answer Status is a number while Type is a string.
        assertEquals(3, first.get("Status"));
        assertEquals("3", first.get("Type"));
        assertEquals(server.baseUrl() + "/pic/p10.jpg", first.getJSONArray("dlist").getJSONObject(0).getString("MainPic"));
        // A wrong token gets error 1 instead of a list.
        assertEquals("{\"error\":1}", post("Order", "GetOrderList", "&userid=1001&authtoken=tok"));
    }

    @Test
    public void onlyAnUnpaidOrderIsCancelledOnceAndItsCouponAndStockComeBack() throws Exception {
        call("Order", "AddShopCart", "&strList=2,7,0,2");
        // 7 x 9.80 = 68.60, less 5 for coupon 2 = 63.60.
        String id = createOrder("&TotalAmount=63.6&CouID=2&PayType=1").getString("orderid");
        // Stock of 80 less the 7 ordered.
        assertEquals(73, server.shop.find("products", "productID", "2").getInt("PCount"));
        // A wrong token gets error 1 and changes nothing.
        assertEquals(1, new JSONObject(post("Order", "CancelOrder", "&userid=1001&authtoken=x&orderId=" + id)).getInt("error"));
        assertEquals(0, call("Order", "CancelOrder", "&orderId=" + id).getInt("error"));
        JSONObject u = user();
        // Cancelling sets Type 1, marks the coupon unused again, restores the stock and drops the
        // order from tab 0.
        assertEquals("1", order(id).getString("Type"));
        assertEquals(0, u.getJSONArray("coupons").getJSONObject(1).getInt("Status"));
        assertEquals(80, server.shop.find("products", "productID", "2").getInt("PCount"));
        assertEquals("201603010001", ids("&status=0"));
        // A second cancel, or cancelling the paid order 201603020001, gets 2.
        assertEquals(2, call("Order", "CancelOrder", "&orderId=" + id).getInt("error"));
        assertEquals(2, call("Order", "CancelOrder", "&orderId=201603020001").getInt("error"));
    }

    @Test
    public void aReturnIsAskedOnceForAnOrderPaidAndNotFinishedAndOnlyAShippedOneIsReceived() throws Exception {
        // The reason holds & and #, so it must be URL-encoded to arrive whole.
        String reason = URLEncoder.encode("太慢了 & 不要#1", "UTF-8");
        assertEquals(0, call("Order", "ReturnOrder", "&orderid=201603020001&reason=" + reason).getInt("error"));
        // A return sets Type 2 and stores the decoded reason.
        assertEquals("2", order("201603020001").getString("Type"));
        assertEquals("太慢了 & 不要#1", order("201603020001").getString("ReturnReason"));
        assertEquals(2, call("Order", "ReturnOrder", "&orderid=201603020001&reason=").getInt("error"));
        // The unpaid order 010001 and order 040001 from tab 5 cannot be returned.
        assertEquals(2, call("Order", "ReturnOrder", "&orderid=201603010001&reason=").getInt("error"));
        assertEquals(2, call("Order", "ReturnOrder", "&orderid=201603040001&reason=").getInt("error"));

        assertEquals(2, call("Order", "FinishOrded", "&orderid=201603020001").getInt("error"));   // returning
        assertEquals(2, call("Order", "FinishOrded", "&orderid=201603070001").getInt("error"));   // waiting for refund
        // The shipped order 030001 from tab 3 is received: its Status becomes 4 and it moves to
        // tab 5.
        JSONObject done = call("Order", "FinishOrded", "&orderid=201603030001");
        assertEquals(0, done.getInt("error"));
        assertEquals("已确认收货", done.getString("msg"));
        assertEquals(4, order("201603030001").getInt("Status"));
        assertEquals(2, call("Order", "FinishOrded", "&orderid=201603030001").getInt("error"));
        assertEquals("201603040001 201603030001", ids("&status=5"));
    }

    @Test
    public void eachLineOfAFinishedOrderIsCommentedOnceUntilTheOrderLeavesToComment() throws Exception {
        // Sets the stored order directly to Status 4.
        user().getJSONArray("orders").getJSONObject(2).put("Status", 4);    // 201603030001
        String path = upload(new byte[]{1, 2, 3}).getString("path");
        // Upload paths count up for this user: _1, then _2.
        assertEquals("/upload/comment1001_1.png", path);
        assertEquals("/upload/comment1001_2.png", upload(new byte[]{4}).getString("path"));
        // An empty picture is refused with error 1.
        assertEquals(1, upload(new byte[0]).getInt("error"));

        String line = "&orderid=201603030001&IsGuest=2&Description=4&ProductID=3";
        // Two orders are waiting for comments before this test comments.
        assertEquals(2, call("Order", "GetOrderNum", "").getInt("CommentNum"));
        // Description 6 is refused with 1, and so is empty contents on the next line.
        assertEquals(1, call("CommentInfo", "AddComment", line.replace("=4", "=6") + "&contents=好").getInt("error"));
        assertEquals(1, call("CommentInfo", "AddComment", line + "&contents=").getInt("error"));
        assertEquals(0, call("CommentInfo", "AddComment", line + "&contents=很甜&img=" + path).getInt("error"));
        JSONArray comments = server.shop.data.getJSONArray("comments");
        // The new comment is the fourth entry, with ID 4.
        JSONObject c = comments.getJSONObject(3);
        assertEquals(Arrays.asList(4, 3, "演示用户", "很甜", "4", path, "2", "/pic/u1001.png"), Arrays.asList(c.get("ID"),
                c.get("ProductID"), c.get("OperatorName"), c.get("Contents"), c.get("Description"), c.get("Img"),
                c.get("IsGuest"), c.get("Avatar")));
        // A second comment on the same line gets 2.
        assertEquals(2, call("CommentInfo", "AddComment", line + "&contents=再评").getInt("error"));
        // The order stays in tab 5 until each of its lines is commented.
        assertEquals("201603040001 201603030001", ids("&status=5"));

        // Commenting product 7 as a guest covers the order's remaining line.
        assertEquals(0, call("CommentInfo", "AddComment", line.replace("=3", "=7").replace("IsGuest=2", "IsGuest=1")
                + "&contents=好葱").getInt("error"));
        // IsGuest 1 stores the anonymous name and an empty avatar.
        assertEquals("匿名用户", comments.getJSONObject(4).getString("OperatorName"));
        assertEquals("", comments.getJSONObject(4).getString("Avatar"));
        assertFalse(comments.getJSONObject(4).getString("Ctime").isEmpty());
        // Order 030001 has left tab 5 and the count of orders awaiting comment drops to 1.
        assertEquals("201603040001", ids("&status=5"));
        assertEquals(1, call("Order", "GetOrderNum", "").getInt("CommentNum"));
        // An order that is not finished cannot be commented: 2.
        assertEquals(2, call("CommentInfo", "AddComment", "&orderid=201603020001&IsGuest=2&Description=5&ProductID=5&contents=好")
                .getInt("error"));
    }

    /**
     * Joins the orderIds of a GetOrderList answer with spaces, so an empty list gives an empty
     * string.
     */
    private String ids(String query) throws Exception {
        JSONArray list = new JSONArray(post("Order", "GetOrderList", ME + query));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            out.append(i == 0 ? "" : " ").append(list.getJSONObject(i).getString("orderId"));
        }
        return out.toString();
    }

    private JSONObject order(String id) throws Exception {
        return ShopState.order(server, "1001", id);
    }

    /** A picture as Comment.uploadFile sends it. */
    private JSONObject upload(byte[] picture) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl()
                + "/InterFace/CommentInfo.aspx?authtoken=tok1001&userid=1001&mcode=UpLoadImg").openConnection();
        c.setDoOutput(true);
        // The boundary ***** must match the separators written below.
        c.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
        OutputStream out = c.getOutputStream();
        out.write("--*****\r\nContent-Disposition: form-data; name=\"img\";filename=\"img0.png\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        out.write(picture);
        out.write("\r\n--*****--\r\n".getBytes(StandardCharsets.UTF_8));
        // Closing the stream finishes the body before the answer is read.
        out.close();
        return new JSONObject(new String(read(c), StandardCharsets.UTF_8));
    }
}
