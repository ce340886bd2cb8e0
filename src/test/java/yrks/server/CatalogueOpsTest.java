/*
 * Requests product lists, product details and collect/follow operations from the shop server, then
 * checks sort order, paging, prices and per-user collect state. Private helpers build the
 * InterFace path, parse the answer and reduce a list to its productIDs. The two public static
 * helpers replace an entry in the server's ops map with a wrapper that waits on the shop object
 * before calling the saved original.
 */
package yrks.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules of the catalogue operations: sort orders, paging, price vs sale price, collect state. */
public class CatalogueOpsTest extends ServerCalls {

    /** For app tests: the list sorted by field answers only after the others (a slow reply); waiting
     *  releases the server's lock. */
    public static void slowSortedList(ShopServer s, String field) {
        // The original must be saved before the put, since the wrapper calls it.
        ShopServer.Op list = s.ops.get("product/getproductlist");
        s.ops.put("product/getproductlist", r -> {
            // Only requests whose sort value starts with field are delayed.
            if (r.p("sort") != null && r.p("sort").startsWith(field)) {
                // Object.wait throws unless the thread holds s.shop's monitor, so this works only
                // while the request is answered inside a lock on it.
                s.shop.wait(1500);
            }
            return list.answer(r);
        });
    }

    /** For app tests: the operation (path/mcode as in ops, e.g. "product/getshowlist") answers 1.5 s late. */
    public static void slowReply(ShopServer s, String op) {
        // The same wrapping as above, applied to every request for op.
        ShopServer.Op answer = s.ops.get(op);
        s.ops.put(op, r -> {
            s.shop.wait(1500);
            return answer.answer(r);
        });
    }

    @Test
    public void listsSortByTheirFieldDescendingAndPage() throws Exception {
        // FCataID 1 (水果) covers its sub-categories 苹果 and 柑橘: products 1-4
        assertEquals("[3,1,4,2]", ids(list("FCataID=1&sort=buycount+desc")));
        // Prices are compared as numbers, so 9.80 comes last, not first as text would sort it.
        assertEquals("[4,3,1,2]", ids(list("FCataID=1&sort=price%20desc"))); // 22, 15, 12, 9.80: numbers
        assertEquals("[4,2,3,1]", ids(list("FCataID=1&sort=Ctime+desc")));
        // Sub-category 12 alone holds products 3 and 4.
        assertEquals("[3,4]", ids(list("FCataID=12&page=1&pagesize=20")));
        // Without a category the ten products page by four: page 2 is 5-8, page 3 holds the last
        // two, and page 4 is empty.
        assertEquals("[5,6,7,8]", ids(list("page=2&pagesize=4")));
        assertEquals("[9,10]", ids(list("page=3&pagesize=4")));
        assertEquals("[]", ids(list("page=4&pagesize=4")));
        // A negative page gives an empty list, not an error.
        assertEquals("[]", ids(list("page=-1&pagesize=10")));
    }

    @Test
    public void anActivityLineGivesTheSalePriceOnlyWhereItIsAskedFor() throws Exception {
        JSONObject apple = list("FCataID=11").getJSONObject(0);
        assertEquals("12.00 9.90 11", apple.getString("Price") + " " + apple.getString("SalePrice") + " " + apple.getString("ActDeatilID"));
        JSONObject gala = list("FCataID=11").getJSONObject(1);
        assertEquals("9.80 9.80 0", gala.getString("Price") + " " + gala.getString("SalePrice") + " " + gala.getString("ActDeatilID"));
        assertEquals("9.90 11", detail("1", "11"));
        assertEquals("12.00 0", detail("1", "0"));
        assertEquals("0 0", detail("1", "12")); // line 12 sells 蜜橘, not this product: sold out
    }

    @Test
    public void detailCarriesEveryCommentOfTheProductNewestFirst() throws Exception {
        JSONObject d = new JSONObject(post("Product.aspx?mcode=GetProductDeatil&productID=1&ActDeatilID=11"));
        JSONObject comment = d.getJSONObject("Comment");
        assertEquals(2, comment.getInt("TotalNum"));
        assertEquals("匿名用户", comment.getJSONArray("listComment").getJSONObject(0).getString("OperatorName"));
        // OtherPic joins the full picture URLs with a vertical bar.
        assertEquals(server.baseUrl() + "/pic/p1b.jpg|" + server.baseUrl() + "/pic/p1c.jpg", d.getString("OtherPic"));
        // Product 4 has no comments, so the list is empty.
        assertEquals(0, new JSONObject(post("Product.aspx?mcode=GetProductDeatil&productID=4&ActDeatilID=0"))
                .getJSONObject("Comment").getJSONArray("listComment").length());
    }

    @Test
    public void collectingAProductIsTheUsersOwnStateAndShowsFirst() throws Exception {
        String me = "MyGuanZhu.aspx?authtoken=tok1001&userid=1001&status=1&ProductID=5&mcode=";
        // status=1 with ProductID works on collected products; 0 means not collected.
        assertEquals(0, error(me + "IsGuanZhu"));
        assertEquals("{\"error\":0,\"msg\":\"收藏成功\"}", post(me + "AddGuanZhu"));
        // A second add gets 2.
        assertEquals(2, error(me + "AddGuanZhu"));
        assertEquals(1, error(me + "IsGuanZhu"));
        // The newly collected product 5 comes first, before 7 and 1.
        assertEquals("[5,7,1]", ids(new JSONArray(post(me + "GetGuanZhuInfo"))));
        assertEquals(0, error(me + "CannelGuanZhu"));
        assertEquals(1, error(me + "CannelGuanZhu"));
        assertEquals(0, error(me + "IsGuanZhu"));
        assertEquals(1, error(me.replace("tok1001", "wrong") + "AddGuanZhu"));
        // With null identity the list is empty instead of an error.
        assertEquals("[]", post(me.replace("tok1001", "null").replace("1001", "null") + "GetGuanZhuInfo"));
        // status=0 is refused with error 1.
        assertEquals("{\"error\":1}", post(me.replace("status=1", "status=0") + "GetGuanZhuInfo"));
    }

    @Test
    public void followingAFarmCountsItsPraise() throws Exception {
        // status=2 with CorID follows a farm instead of a product.
        String me = "MyGuanZhu.aspx?authtoken=tok1001&userid=1001&status=2&CorID=2&mcode=";
        assertEquals("{\"error\":0,\"msg\":\"关注成功\"}", post(me + "AddGuanZhu"));
        JSONObject farm = new JSONObject(post("BaseInfo.aspx?mcode=GetBaseLandDetail&CorID=2"));
        // Following raises the farm's PraiseNum to 2; cancelling brings it back to 1 below.
        assertEquals(2, farm.get("PraiseNum"));
        // Checks the JSON value types that the app reads from these fields.
        assertTrue(farm.get("CorName") instanceof String && farm.get("Avatar") instanceof String);
        JSONObject shop = new JSONArray(post(me + "GetGuanZhuInfo")).getJSONObject(0);
        assertEquals(2, shop.get("CorID"));
        assertTrue(shop.get("GID") instanceof Integer && shop.get("MainPic") instanceof String);
        assertEquals("{\"error\":0,\"msg\":\"已取消关注\"}", post(me + "CannelGuanZhu"));
        assertEquals(1, new JSONObject(post("BaseInfo.aspx?mcode=GetBaseLandDetail&CorID=2")).getInt("PraiseNum"));
    }

    private JSONArray list(String query) throws Exception {
        return new JSONArray(post("Product.aspx?mcode=GetProductList&" + query));
    }

    private String detail(String product, String act) throws Exception {
        JSONObject d = new JSONObject(post("Product.aspx?mcode=GetProductDeatil&productID=" + product + "&ActDeatilID=" + act));
        return d.getString("SalePrice") + " " + d.getString("ActDeatilID");
    }

    private int error(String path) throws Exception {
        return new JSONObject(post(path)).getInt("error");
    }

    /**
     * Joins the productID values with commas inside brackets, so an empty array gives [].
     */
    private static String ids(JSONArray products) throws Exception {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < products.length(); i++) {
            out.append(i == 0 ? "" : ",").append(products.getJSONObject(i).getString("productID"));
        }
        return "[" + out + "]";
    }

    /**
     * All paths are relative to /InterFace/ and sent with an empty body.
     */
    private String post(String path) throws Exception {
        return post(server, "/InterFace/" + path, "");
    }
}
