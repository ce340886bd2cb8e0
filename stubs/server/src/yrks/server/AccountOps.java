/* The replacement shop server's account (JOBS area B) operations. */
package yrks.server;

final class AccountOps {
    private AccountOps() {
    }

    static void register(ShopServer s) {
    }
}
