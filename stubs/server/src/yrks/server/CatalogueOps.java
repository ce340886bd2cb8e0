/* The replacement shop server's catalogue (JOBS area C) operations. */
package yrks.server;

final class CatalogueOps {
    private CatalogueOps() {
    }

    static void register(ShopServer s) {
    }
}
