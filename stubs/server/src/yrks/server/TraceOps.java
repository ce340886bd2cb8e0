/* The replacement shop server's QR scan and traceability (JOBS area G) operations. */
package yrks.server;

final class TraceOps {
    private TraceOps() {
    }

    static void register(ShopServer s) {
    }
}
