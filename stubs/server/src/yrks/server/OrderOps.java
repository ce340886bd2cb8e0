/* The replacement shop server's orders (JOBS area E) operations. */
package yrks.server;

final class OrderOps {
    private OrderOps() {
    }

    static void register(ShopServer s) {
    }
}
