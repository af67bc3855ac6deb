/*
 * Performs a synchronous GET with HttpURLConnection, reads the whole body into memory and turns
 * every failure into null.
 */
package com.caldanor.watchtv.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET for background threads. Returns the body as UTF-8 text, or null on any failure.
 */
public class CustomHttpClient {

	/**
	 * Applied to both the connect and the read timeouts. A read timeout limits each wait for data,
	 * not the whole download.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Never throws: a malformed URL, a network error or a non-2xx status all give null.
	 */
	public static String httpGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// This sends the request. A response with status 404 or 500 ends at the check below
			// with null.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null return and exceptions.
				conn.disconnect();
			}
		}
	}
}
