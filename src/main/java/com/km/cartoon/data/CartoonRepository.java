package com.km.cartoon.data;

import android.content.Context;

import com.km.cartoon.model.CartoonItem;
import com.km.photo.objecterase.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the cartoon list from the cartoon server named by R.string.cartoon_server_url. The
 * answer is a JSON array of objects {"name": label, "imageUrl": image URL}; an image URL may be
 * relative to the list's URL. Blocking: call it off the UI thread.
 */
public class CartoonRepository {

    /**
     * Applies to connecting and, separately, to each wait for data, so a whole download can take
     * longer than 10 s.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * @return the cartoons, or null on any failure (no server, bad status, bad JSON, an item
     *         without an image URL)
     */
    public static List<CartoonItem> getCartoons(Context context) {
        HttpURLConnection connection = null;
        try {
            URL listUrl = new URL(context.getString(R.string.cartoon_server_url));
            connection = (HttpURLConnection) listUrl.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200, including other 2xx codes, makes the whole call return
            // null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The whole body is buffered, then decoded as UTF-8 whatever charset the server
            // declares.
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            List<CartoonItem> items = new ArrayList<CartoonItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Resolved against the list URL: a relative path is taken from the list's folder
                // and an absolute URL stays as it is. A missing "imageUrl" throws, and the whole
                // list fails.
                String imageUrl = new URL(listUrl, object.getString("imageUrl")).toString();
                // A missing name only gives an empty label.
                items.add(new CartoonItem(object.optString("name", ""), imageUrl));
            }
            return items;
        } catch (Exception e) {
            // Every kind of failure gives the same null, so the caller cannot tell them apart.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
