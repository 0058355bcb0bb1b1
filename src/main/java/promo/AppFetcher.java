/*
 * Downloads a promo feed through java.net.URL, reads it whole as one JSON array and turns its
 * entries, in feed order, into PromoApp objects. Nothing is kept between calls.
 */
package promo;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

public class AppFetcher {

    public AppFetcher(Context context) {
    }

    /**
     * Reads the JSON list of apps at source (http: or file:) and returns at most count of them,
     * leaving out the app named packageName. A fetch or parse error throws.
     */
    public ArrayList<PromoApp> fetchApps(String count, String source, String packageName)
            throws IOException, JSONException {
        InputStream in = new URL(source).openStream();
        JSONArray list;
        try {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token.
            list = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            in.close();
        }
        ArrayList<PromoApp> apps = new ArrayList<PromoApp>();
        // A count that is not a number throws NumberFormatException, and zero or less returns an
        // empty list.
        int max = Integer.parseInt(count);
        for (int i = 0; i < list.length() && apps.size() < max; i++) {
            JSONObject app = list.getJSONObject(i);
            if (!app.getString("package").equals(packageName)) {
                apps.add(new PromoApp(app.getString("name"), app.getString("image"), app.getString("url")));
            }
        }
        return apps;
    }
}
