/*
 * Sends one image file to the upload endpoint and reports the outcome through UploadCallback.
 * upload posts onUploadStart to the main thread, then starts a worker thread that runs send. send
 * builds the multipart body in memory, writes it in chunks while posting progress, reads the
 * status, headers and body, and posts success or failure. Every callback goes through the
 * main-looper handler, so callbacks arrive on the UI thread in the order they were posted.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import com.fenleto.liveplus.App;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * Uploads one image to the server's fileupload endpoint as multipart/form-data (part "file" as
 * image/jpeg, text "type") on a background thread. Every callback runs on the main thread. The
 * server answers {"status":"true","url":"<stored file url>"}, and the url goes to onUploadSuccess.
 */
public class ImageUploader {
    /**
     * The placeholder host is mapped to the configured server by App.rewriteUrl each time send
     * runs, so a change to App.serverUrl before an upload takes effect.
     */
    public static final String UPLOAD_URL = "https://streaming.example/lumen/public/fileupload";

    public final UploadCallback callback;
    /** Sent as the "type" text part. */
    public String type = "profile";
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ImageUploader(UploadCallback callback) {
        this.callback = callback;
    }

    public static ImageUploader create(UploadCallback callback) {
        return new ImageUploader(callback);
    }

    /**
     * onUploadStart is posted before the worker starts, so it reaches the main queue ahead of any
     * progress post from that worker.
     */
    public void upload(final File file) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUploadStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(file);
            }
        }, "ImageUploader").start();
    }

    private void send(File file) {
        int statusCode = 0;
        Header[] headers = null;
        String body = null;
        HttpURLConnection connection = null;
        try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addBinaryBody("file", file, ContentType.create("image/jpeg"), file.getName());
            builder.addTextBody("type", type);
            HttpEntity entity = builder.build();
            // The body is serialized into a byte array first so its exact length is known before
            // connecting, as fixed-length streaming needs.
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            entity.writeTo(content);
            byte[] bytes = content.toByteArray();

            connection = (HttpURLConnection) new URL(App.rewriteUrl(UPLOAD_URL)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            connection.setRequestProperty("Accept", "application/json");
            // In fixed-length mode HttpURLConnection streams the body instead of buffering it
            // whole, so progress follows the bytes handed to the connection.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            int chunk = 8192;
            // Writes 8192-byte chunks and posts progress after each; a 20000-byte body posts
            // 40.96, 81.92 and 100.0.
            for (int written = 0; written < bytes.length; ) {
                int n = Math.min(chunk, bytes.length - written);
                out.write(bytes, written, n);
                written += n;
                postProgress(written * 100f / bytes.length);
            }
            out.close();

            statusCode = connection.getResponseCode();
            headers = readHeaders(connection);
            // Statuses of 400 and above carry their body on the error stream; if no stream is
            // available, body stays null.
            InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            body = in == null ? null : readText(in);
            // A non-2xx status becomes an exception so the catch reports it together with the
            // headers and body already read; a 302 reaches here and fails as "HTTP 302".
            if (statusCode < 200 || statusCode >= 300) {
                throw new Exception("HTTP " + statusCode);
            }
            JSONObject result = new JSONObject(body);
            String url = result.optString("url", "");
            // A 2xx reply still fails unless status is "true" (any case) and url is non-empty,
            // with the server's status_message or "upload failed" as the message. A body that is
            // not JSON throws in the JSONObject constructor and is reported the same way.
            if (!result.optString("status").equalsIgnoreCase("true") || url.isEmpty()) {
                throw new Exception(result.optString("status_message", "upload failed"));
            }
            postSuccess(url);
        } catch (Throwable error) {
            postFailure(statusCode, headers, body, error);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Header[] readHeaders(HttpURLConnection connection) {
        List<Header> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            // HttpURLConnection lists the status line under a null key; skipping it leaves only
            // named headers, one BasicHeader per value.
            if (entry.getKey() == null) {
                continue;
            }
            for (String value : entry.getValue()) {
                list.add(new BasicHeader(entry.getKey(), value));
            }
        }
        return list.toArray(new Header[0]);
    }

    /**
     * Reads the stream to its end, closes it and decodes the bytes as UTF-8.
     */
    private static String readText(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void postProgress(final float percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUploadProgress(percent);
            }
        });
    }

    private void postSuccess(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUploadSuccess(url);
            }
        });
    }

    private void postFailure(final int statusCode, final Header[] headers, final String body, final Throwable error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUploadFailure(statusCode, headers, body, error);
            }
        });
    }

    public interface UploadCallback {
        void onUploadStart();

        /** Share of the request body sent so far, 0 to 100. */
        void onUploadProgress(float percent);

        void onUploadFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

        void onUploadSuccess(String url);
    }
}
