/* State of the replacement shop server: the seed (stubs/server/seed.json) kept in memory, the lookups the
 * operations share, and what the requests record. Pictures are stored as paths and answered absolute. */
package yrks.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Shop {

    final JSONObject data;
    final String baseUrl;
    /** IMEIs reported by IsAppByIMEI, installs reported by AppInstall. */
    final List<String> imeis = new ArrayList<String>();
    final List<JSONObject> installs = new ArrayList<JSONObject>();
    /** Uploaded files by their path; served back as they came. */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();

    Shop(File seed, String baseUrl) throws IOException, JSONException {
        this.data = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        this.baseUrl = baseUrl;
    }

    /** A picture path of the seed as an absolute URL ("" stays ""). */
    String pic(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : baseUrl + path;
    }

    /** The objects of an array of the seed (or of a record). */
    static List<JSONObject> list(JSONObject owner, String key) throws JSONException {
        JSONArray a = owner.getJSONArray(key);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    List<JSONObject> list(String key) throws JSONException {
        return list(data, key);
    }

    /** The record of data[key] whose idKey has the text id, or null. */
    JSONObject find(String key, String idKey, String id) throws JSONException {
        for (JSONObject o : list(key)) {
            if (o.getString(idKey).equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** The user with this userid and authtoken, or null (also for "null" and missing values). */
    JSONObject user(String userid, String authtoken) throws JSONException {
        JSONObject u = userid == null ? null : find("users", "userid", userid);
        return u != null && u.getString("authtoken").equals(authtoken) ? u : null;
    }

    /** The activity line (ID = ActDeatilID, RushPrice) of a started "Types 1" activity selling this product, or null. */
    JSONObject actLine(int productID) throws JSONException {
        for (JSONObject act : list("activities")) {
            if (act.getString("Types").equals("1") && act.getString("isstart").equals("1")) {
                for (JSONObject line : list(act, "lines")) {
                    if (line.getInt("ProductID") == productID) {
                        return line;
                    }
                }
            }
        }
        return null;
    }

    static boolean contains(JSONArray a, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            if (a.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }
}
