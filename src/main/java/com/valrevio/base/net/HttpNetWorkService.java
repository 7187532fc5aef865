package com.valrevio.base.net;

import com.ralriro.entity.APIResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain synchronous HTTP client: posts form parameters to apiHost + action and hands back the
 * answer's body. Call it off the main thread.
 */
public class HttpNetWorkService {

	private static final String CHARSET = "UTF-8";

	private String apiHost;
	private int timeoutMs;

	/**
	 * @param apiHost
	 *            prefix of every action, e.g. "http://127.0.0.1:8080"; "" when actions are full
	 *            URLs
	 * @param timeoutMs
	 *            connect and read timeout
	 */
	public HttpNetWorkService(String apiHost, int timeoutMs) {
		this.apiHost = apiHost == null ? "" : apiHost;
		this.timeoutMs = timeoutMs;
	}

	/**
	 * POSTs params form-encoded. Success means an HTTP 2xx answer, whose body is the data; any
	 * other status or an I/O failure gives a failed result with the reason as msg and the body,
	 * if any, as data.
	 */
	public APIResult<String> sendRequest(String action, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(apiHost + action).openConnection();
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			byte[] body = encodeParams(params);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int status = conn.getResponseCode();
			boolean ok = status >= 200 && status < 300;
			String text = readAll(ok ? conn.getInputStream() : conn.getErrorStream());
			return new APIResult<String>(ok, text, ok ? null : "HTTP " + status);
		} catch (IOException e) {
			return new APIResult<String>(false, null, e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(entry.getValue(), CHARSET));
			}
		}
		return form.toString().getBytes(CHARSET);
	}

	private static String readAll(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}
}
