/*
 * Turns the parameter map into a URL-encoded form, sends it as a POST body or as a GET query
 * string, reads the whole reply into memory and parses it as one JSON object. Any failure, from a
 * null map or value to a timeout, an HTTP error or a reply that isn't a JSON object, is printed
 * and becomes an empty JSONObject.
 */
package com.sylano.antitheftalarm;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a form request and returns the JSON reply; an empty object when the server can't be
 * reached or its reply is not JSON, so callers fall into their JSONException handling.
 */
public class JSONParser {

	public JSONObject makeHttpRequest(String url, String method,
			Map<String, String> params) {
		try {
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, String> p : params.entrySet()) {
				// The separator goes only between pairs, so {a=1, b=x y} gives "a=1&b=x+y", in the
				// map's own iteration order.
				if (query.length() > 0)
					query.append('&');
				query.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			// Only the exact string "POST" posts; "post", null or anything else sends a GET.
			boolean post = "POST".equals(method);
			HttpURLConnection conn = (HttpURLConnection) new URL(post ? url
					: url + "?" + query).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(query.toString().getBytes("UTF-8"));
				}
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// HttpURLConnection throws here for error statuses such as 404, which the catch turns
			// into the empty object.
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;)
					body.write(buf, 0, n);
			}
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}
}
