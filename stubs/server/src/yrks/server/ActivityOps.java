/* The replacement shop server's activities, gift packs, free gift and farms (JOBS area F) operations. */
package yrks.server;

final class ActivityOps {
    private ActivityOps() {
    }

    static void register(ShopServer s) {
    }
}
