package mdr.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Plain HttpURLConnection calls with timeouts. Redirects are followed, also from http to https.
 * Every fetch returns null on a failure or a non-2xx answer.
 */
public class HTTPUtil {
	private static final String TAG = "HTTPUtil";
	/**
	 * Both timeouts are in ms: 15 s to connect and 20 s to read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 20000;
	/**
	 * The loop runs from 0 to MAX_REDIRECTS inclusive, so at most 6 requests are made for one
	 * fetch.
	 */
	private static final int MAX_REDIRECTS = 5;
	private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64)";
	// Numeric id lookups for the G source are off.
	private static final boolean CID = false;

	/**
	 * headers may be null. The body is decoded with the charset of the answer, UTF-8 when it names
	 * none.
	 */
	public static String getStringFromWeb(String url, Map<String, String> headers) {
		String resp = null;
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url, headers);
			if (conn != null) {
				byte[] body = readFully(conn.getInputStream());
				// The body is fully read before decoding, and readFully has already closed the
				// stream.
				resp = new String(body, getCharset(conn.getContentType()));
			}
		} catch (Exception e) {
			Log.d(TAG, "getStringFromWeb: failed for " + url, e);
		} finally {
			// Runs on the null-return path and the exception path too.
			if (conn != null) conn.disconnect();
		}
		return resp;
	}

	/**
	 * The whole body is read before returning, so the stream does not hold the connection open.
	 */
	public static InputStream retrieveStream(String url) {
		InputStream stream = null;
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url, null);
			if (conn != null) {
				stream = new ByteArrayInputStream(readFully(conn.getInputStream()));
			}
		} catch (Exception e) {
			Log.d(TAG, "retrieveStream: failed for " + url, e);
		} finally {
			if (conn != null) conn.disconnect();
		}
		return stream;
	}

	public static boolean isOnline(Context ctx) {
		boolean online = false;
		if (ctx != null) {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				// No active network, or one still connecting, counts as offline.
				online = info != null && info.isConnected();
			}
		}
		Log.d(TAG, "isOnline:" + online);
		return online;
	}

	public static boolean isCID() {
		return CID;
	}

	/**
	 * Returns the connection of the final 2xx answer, or null for any other status.
	 */
	private static HttpURLConnection openConnection(String url, Map<String, String> headers) throws IOException {
		URL current = new URL(url);
		for (int i = 0; i <= MAX_REDIRECTS; i++) {
			HttpURLConnection conn = (HttpURLConnection) current.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("User-Agent", USER_AGENT);
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					// Caller headers are set after the User-Agent, so a header of the same name
					// replaces it.
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			// This sends the request. An IOException here goes up to the caller's catch, which
			// returns null.
			int code = conn.getResponseCode();
			String location = conn.getHeaderField("Location");
			// HttpURLConnection does not follow a redirect that changes the protocol.
			if (code >= 300 && code < 400 && location != null) {
				// A 3xx without a Location falls through and ends as null below.
				conn.disconnect();
				// The Location is resolved against the current URL, so relative locations work.
				current = new URL(current, location);
				continue;
			}
			if (code >= 200 && code < 300) {
				return conn;
			}
			// Any other status ends here, for example 404, 500 or 304.
			Log.d(TAG, "HTTP " + code + " for " + current);
			conn.disconnect();
			return null;
		}
		Log.d(TAG, "Too many redirects for " + url);
		return null;
	}

	private static byte[] readFully(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			// The stream is closed even when a read fails.
			in.close();
		}
		return out.toByteArray();
	}

	private static Charset getCharset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					try {
						// substring(8) drops "charset=". For example, charset="ISO-8859-1" gives
						// ISO-8859-1. An unknown name is logged and later parts are still tried.
						return Charset.forName(part.substring(8).replace("\"", "").trim());
					} catch (Exception e) {
						Log.d(TAG, "Unknown charset " + part);
					}
				}
			}
		}
		return Charset.forName("UTF-8");
	}
}
