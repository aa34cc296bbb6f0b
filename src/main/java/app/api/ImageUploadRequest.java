/*
 * Uploads one image file as a multipart POST through Volley and hands the server's reply to the
 * listener as a string. The constructor fills a multipart builder with the file part and a type
 * text part. getBodyContentType and getBody each build an entity from that same builder, so the
 * content type and its boundary match the bytes sent. parseNetworkResponse decodes the reply as
 * UTF-8, and deliverResponse casts it back to String for the listener.
 */
package app.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.util.CharsetUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageUploadRequest extends Request {
	public final Response.Listener<String> responseListener;
	public File imageFile;
	public MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();
	public String type = "";

	public ImageUploadRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, File imageFile, String type) {
		// 1 is the POST method
		super(1, url, errorListener);
		responseListener = listener;
		this.imageFile = imageFile;
		this.type = type;
		try {
			multipartBuilder.setCharset(CharsetUtils.get("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Every ".png" substring is removed from the name sent with the part, so "photo.png"
			// goes as "photo" while "photo.jpg" stays whole.
			String imageName = imageFile.getName().replace(".png", "");

			multipartBuilder.addBinaryBody("file", imageFile,
					ContentType.create("image/jpeg"), imageName);
			multipartBuilder.addTextBody("type", type);

			multipartBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			multipartBuilder.setLaxMode().setBoundary("xx").setCharset(Charset.forName("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void deliverResponse(Object response) {
		responseListener.onResponse((String) response);
	}

	@Override
	public Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed = new String(response.data, StandardCharsets.UTF_8);
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));

	}

	@Override
	public String getBodyContentType() {
		return multipartBuilder.build().getContentType().getValue();
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headerParams = Collections.emptyMap();
		// Collections.emptyMap() cannot be modified, so it is swapped for a HashMap before the
		// Accept header is put in.
		if (headerParams == null || headerParams.equals(Collections.emptyMap()))
			headerParams = new HashMap<>();
		headerParams.put("Accept", "application/json");
		return headerParams;
	}

	@Override
	public byte[] getBody() {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			multipartBuilder.build().writeTo(bos);
		} catch (IOException e) {
			// On failure, the request fails instead of sending a partial body.
			VolleyLog.e("IOException writing to ByteArrayOutputStream bos, building the multipart request.");
			throw new IllegalStateException("Could not build the multipart request body", e);
		}
		return bos.toByteArray();
	}
}
