package yrks.server;

import org.json.JSONObject;

/** For the app's tests: the stub server's state (the seed in memory), to read what a job changed or to set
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
}
