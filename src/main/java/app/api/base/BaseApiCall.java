/*
 * Base for the request types. A subclass sets url and method in its constructor and supplies
 * getParams, and execute turns that into a Volley string request on the app's queue. For GET,
 * buildUrl appends the parameters to the URL; for POST and PUT, VolleyApiRequest puts them in the
 * body. Both paths add the session language code. Results come back on the main thread through
 * handler.
 */
package app.api.base;

import android.os.Handler;
import android.util.Log;

import app.util.NetworkReceiver;

import com.android.volley.DefaultRetryPolicy;

import com.fenleto.liveplus.App;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseApiCall {
    public HttpMethod method = HttpMethod.get;
    public String url = "https://streaming.example/lumen/public";
    /**
     * StartRunnable sets this to true on the main thread, and the success and error listeners
     * reset it to false. While it is true, execute ignores new calls unless allowRepeat is set.
     */
    public boolean inProgress = false;
    public boolean allowRepeat = false;

    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread.
     */
    public Handler handler = new Handler(App.getInstance().getMainLooper());

    public String buildUrl() {
        String requestUrl = url;

        // GET requests carry their parameters in the query string
        if (method == HttpMethod.get) {

            StringBuilder sb = new StringBuilder(url);
            // The counter marks the first entry, which gets "?" while later entries get "&". For
            // example, two entries give url?a=1&b=2.
            int i = 1;
            for (Map.Entry<String, String> entry : getParamsWithLanguage().entrySet()) {
                try {
                    String k = URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8");
                    // String.valueOf turns a null value into the text null before encoding, so an
                    // unset page number is sent as page_no=null.
                    String v = URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8");
                        if (i == 1) {
                            sb.append("?" + k  +"=" + v  );
                        } else {
                            sb.append("&" + k + "=" + v );
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }

            requestUrl = sb.toString();
        }
        return requestUrl;
    }

    public abstract Map<String, String> getParams();

    /**
     * Declared final so every subclass gets the language entry. A null map from getParams is
     * replaced with an empty one. getParams is called afresh each time, so session values are read
     * again on every call.
     */
    public final Map<String, String> getParamsWithLanguage() {
        Map<String, String> p = getParams();
        if(p==null) p = new HashMap<>();
        p.put("language", App.getSession().getLanguage().code);
        return p;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        return headers;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        sb.append(" method: ").append(method.name().toUpperCase());
        sb.append(" url: ").append(buildUrl());
        sb.append(" ");
        Map<String, String> headers = getHeaders();
        sb.append(headers.isEmpty() ? "" : "\n  headers: " + headers + "\n");
        sb.append(getParamsWithLanguage() == null || getParamsWithLanguage().isEmpty()
                || method == HttpMethod.get
                ? "" : "\n  params : " + getParamsWithLanguage() + "\n");
        sb.append("}");
        return sb.toString();
    }

    public void execute(final Callback callback) {
        final String TAG = getClass().getSimpleName();
        if (inProgress && !allowRepeat) {
            Log.e(TAG, "apiCall already in progress");
            return;
        }

        // Volley request method codes
        int volleyMethod = -1;

        // These numbers match Volley's Request.Method constants: GET=0, POST=1, PUT=2, DELETE=3,
        // HEAD=4.
        switch (method) {
            case get:
                volleyMethod = 0;
                break;
            case post:
                volleyMethod = 1;
                break;
            case put:
                volleyMethod = 2;
                break;
            case delete:
                volleyMethod = 3;
                break;
            case head:
                volleyMethod = 4;
                break;
        }

        SuccessListener successListener = new SuccessListener(this, TAG, callback);
        ErrorListener errorListener = new ErrorListener(this, TAG, callback);

        VolleyApiRequest request = new VolleyApiRequest(this,volleyMethod,buildUrl(),successListener,errorListener);

        // Sets a 12.5 second timeout with one retry, and the backoff multiplier of 1.0 keeps the
        // timeout from growing.
        request.setRetryPolicy(new DefaultRetryPolicy(12500,1,1.0f));
        request.setShouldCache(false);

        if (!NetworkReceiver.isNetworkAvailable()) {
            Log.e(getClass().getSimpleName(), "device offline");
            handler.post(new NoNetworkRunnable( this,callback));;
        }

        handler.post(new StartRunnable(this, TAG, callback));
        App.getInstance().addToRequestQueue(request,TAG);
    }
}
