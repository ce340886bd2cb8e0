/* Stand-in for xUtils 2 ResponseInfo (com.lidroid.xutils, not served by any registry), written from the
 * app's calls: callers read only `result` (the body text, or the downloaded File). */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
