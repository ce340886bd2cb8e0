/* The replacement shop server's cart and checkout (JOBS area D) operations. */
package yrks.server;

final class CartOps {
    private CartOps() {
    }

    static void register(ShopServer s) {
    }
}
