/*
 * Posts every API call to one server URL from a shared background thread pool and delivers the
 * outcome on the main thread. The user id and token come from the session's fields and are added
 * to the query string. A token in any 200 reply replaces the stored token, and later requests use
 * it. Each request ends in exactly one callback: HttpResult with the parsed result, or HttpEvent
 * with a status and a code.
 */
package com.http.opensourcesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 与服务器的会话: POST url?apiid=&type=&userid=&token=, 包体为 JSON 文本或原始字节 (不加密).
 * 回复 {"code":"..","result":..,"token":..}; 网络在后台线程, 回调在主线程.
 */
public class HttpSession {
	/**
	 * Shared by all sessions; the cached pool starts a new thread when none is free.
	 */
	private static final ExecutorService iExecutor = Executors.newCachedThreadPool();

	public String curUserId;
	public String iToken;
	private String iUrl;

	public HttpSession(Context aContext, HashMap<String, String> aErrorDict, HashMap<String, String> aResourcesortDict,
			String aUserId, String aUrl) {
		// The context and both dictionaries are not kept; only the user id and URL are stored.
		this(aErrorDict, aResourcesortDict, aUserId, aUrl);
	}

	public HttpSession(HashMap<String, String> aErrorDict, HashMap<String, String> aResourcesortDict, String aUserId,
			String aUrl) {
		curUserId = aUserId;
		iUrl = aUrl;
	}

	public boolean AsynRequestApi(int apiId, String type, String content, Object extra, HTTPObserver obs) {
		// A null body is sent as zero bytes.
		return request(apiId, type, content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8),
				"application/json; charset=utf-8", obs);
	}

	public boolean AsynRequestNoEncryApi(int apiId, String type, byte[] data, Object extra, HTTPObserver obs) {
		return request(apiId, type, data == null ? new byte[0] : data, "application/octet-stream", obs);
	}

	private boolean request(final int apiId, final String type, final byte[] body, final String contentType,
			final HTTPObserver obs) {
		// Read now on the calling thread, so a later login or token change does not affect a
		// request already queued.
		final String userId = curUserId == null ? "" : curUserId;
		final String token = iToken == null ? "" : iToken;
		iExecutor.execute(new Runnable() {
			public void run() {
				int err = -1;
				// These defaults stand if the connection fails before a status arrives, so
				// HttpEvent(-1, "-1") is reported.
				String desc = "-1";
				Object result = null;
				try {
					URL url = new URL(iUrl + "?apiid=" + apiId + "&type=" + URLEncoder.encode(type, "UTF-8")
							+ "&userid=" + URLEncoder.encode(userId, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8"));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", contentType);
					OutputStream os = conn.getOutputStream();
					os.write(body);
					os.close();
					err = conn.getResponseCode();
					// A non-200 status such as 404 is reported as HttpEvent(404, "404").
					desc = String.valueOf(err);
					if (err == HttpURLConnection.HTTP_OK) {
						JsonObject reply = JsonParser.parseString(readAll(conn.getInputStream())).getAsJsonObject();
						JsonElement code = reply.get("code");
						// A missing code gives an empty string, which matches no errorDict entry.
						desc = code == null || code.isJsonNull() ? "" : code.getAsString();
						JsonElement tok = reply.get("token");
						if (tok != null && !tok.isJsonNull()) {
							iToken = tok.getAsString();
						}
						JsonElement res = reply.get("result");
						// Data is returned only when the code is "1"; any other code such as
						// "-1031" is reported as HttpEvent(200, "-1031"). Gson turns JSON numbers
						// into Double inside these maps.
						if (desc.equals("1") && res != null && !res.isJsonNull()) {
							Gson gson = new Gson();
							if (res.isJsonArray()) {
								result = gson.fromJson(res, new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType());
							} else {
								result = gson.fromJson(res, HashMap.class);
							}
						}
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					if (err == HttpURLConnection.HTTP_OK) {
						// A 200 reply that cannot be read or parsed is reported as -1, the same as
						// a network failure.
						err = -1; // 回复无法解析
					}
					desc = String.valueOf(err);
				}
				final int fErr = err;
				final String fDesc = desc;
				final Object fResult = result;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (fResult != null) {
							obs.HttpResult(fResult, apiId);
						} else {
							obs.HttpEvent(fErr, fDesc);
						}
					}
				});
			}
		});
		// Always true; failures arrive only through the callback.
		return true;
	}

	private static String readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// read returns -1 at end of stream, which ends the loop.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
