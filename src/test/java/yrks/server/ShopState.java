package yrks.server;

import org.json.JSONArray;
import org.json.JSONObject;

/** For the app's tests: the stub server's state (the seed in memory), to read what a test changed or to set
 *  up a state the seed lacks. */
public final class ShopState {
    private ShopState() {
    }

    /** The whole state: the seed's keys (products, comments, gift, ...) as the operations changed them. */
    public static JSONObject data(ShopServer server) {
        return server.shop.data;
    }

    public static JSONObject user(ShopServer server, String userid) throws Exception {
        return server.shop.find("users", "userid", userid);
    }

    /** The user's newest order. */
    public static JSONObject lastOrder(ShopServer server, String userid) throws Exception {
        JSONArray orders = user(server, userid).getJSONArray("orders");
        return orders.getJSONObject(orders.length() - 1);
    }

    public static JSONObject order(ShopServer server, String userid, String orderId) throws Exception {
        for (JSONObject o : Shop.list(user(server, userid), "orders")) {
            if (o.getString("orderId").equals(orderId)) {
                return o;
            }
        }
        throw new AssertionError(orderId);
    }
}
