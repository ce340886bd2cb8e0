/* Stand-in for xUtils 2 HttpException (com.lidroid.xutils, not served by any registry), written from the
 * app's calls: what RequestCallBack.onFailure receives (an I/O error or a non-2xx answer). */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
