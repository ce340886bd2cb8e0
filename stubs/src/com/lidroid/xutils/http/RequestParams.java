/* Stand-in for xUtils 2 RequestParams (com.lidroid.xutils, not served by any registry), written from the
 * app's calls: the app adds only text body parameters, sent with POST as a UTF-8 form. */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> bodyParams = new ArrayList<String[]>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** The body as application/x-www-form-urlencoded UTF-8 text (read by HttpUtils); a null value sends the bare name. */
    public String toFormBody() throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        for (String[] param : bodyParams) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(param[0], "UTF-8"));
            if (param[1] != null) {
                body.append('=').append(URLEncoder.encode(param[1], "UTF-8"));
            }
        }
        return body.toString();
    }
}
