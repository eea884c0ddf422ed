package app.util;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Posts form parameters to the app's server and hands the JSON answer to the listener. The
 * system property "app.api.base", when set, replaces the AppConstants.BASE_URL prefix of the URL.
 */
public class ApiRequest {

    private static RequestQueue requestQueue;
    private final Context context;

    public ApiRequest(Context context) {
        this.context = context;
    }

    /**
     * The listener may be null, and the answer is then dropped.
     */
    public <L extends Response.Listener<JSONObject> & Response.ErrorListener> void sendPostRequestWithParam(String url, Map<String, String> params, L listener) {
        String base = System.getProperty("app.api.base");
        if (base != null && url.startsWith(AppConstants.BASE_URL)) {
            url = base + url.substring(AppConstants.BASE_URL.length());
        }
        Request<JSONObject> request = new Request<JSONObject>(Request.Method.POST, url, listener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(JSONObject response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };
        if (requestQueue == null) {
            // The queue Volley.newRequestQueue builds on API 9+ (HttpURLConnection), built here
            // because the Volley class also names the Apache HTTP client, which API 28+ apps lack.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getApplicationContext().getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        requestQueue.add(request);
    }
}
