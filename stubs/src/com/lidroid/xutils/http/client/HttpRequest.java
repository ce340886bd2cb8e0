/* Stand-in for xUtils 2 HttpRequest (com.lidroid.xutils, not served by any registry), written from the
 * app's calls: only its HttpMethod enum is used. */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        POST
    }
}
