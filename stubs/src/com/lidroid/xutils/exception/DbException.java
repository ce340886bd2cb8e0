/* Stand-in for xUtils 2 DbException (com.lidroid.xutils, not served by any registry), written from the
 * app's calls: the checked exception DbUtils throws; it wraps the SQLite or reflection error. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
