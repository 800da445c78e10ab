/*
 * Each get call builds one URL from the base and the encoded parameters and sends it once with the
 * stored token. A non-2xx status or any I/O failure becomes a WeiboException, so callers only ever
 * get a Response holding a successful body.
 */
package weibo4j.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import weibo4j.model.PostParameter;
import weibo4j.model.WeiboException;

/**
 * Sends GET requests with the parameters in the query string and the token as OAuth2. When the
 * system property weibo.api is set (e.g. http://localhost:8089), it replaces each URL's scheme and
 * host.
 */
public class HttpClient implements Serializable {
	private static final long serialVersionUID = 1L;
	private String token;

	public void setToken(String token) {
		this.token = token;
	}

	public Response get(String url, PostParameter[] params) throws WeiboException {
		String api = System.getProperty("weibo.api");
		if (api != null) {
			url = api + url.substring(url.indexOf('/', url.indexOf("//") + 2));
		}
		try {
			StringBuilder query = new StringBuilder(url);
			// A null params array sends the bare URL with no query string.
			for (int i = 0; params != null && i < params.length; i++) {
				query.append(i == 0 ? "?" : "&");
				query.append(URLEncoder.encode(params[i].getName(), "UTF-8"));
				// Names and values are encoded as UTF-8 form text, so a space becomes +; values
				// must not be null.
				query.append("=").append(URLEncoder.encode(params[i].getValue(), "UTF-8"));
			}
			HttpURLConnection con = (HttpURLConnection) new URL(query.toString()).openConnection();
			if (token != null) {
				con.setRequestProperty("Authorization", "OAuth2 " + token);
			}
			int code = con.getResponseCode();
			boolean ok = code / 100 == 2;
			// Only 200 to 299 count as success; e.g. 304 is an error. The error stream can be
			// null, and the body is then empty.
			InputStream in = ok ? con.getInputStream() : con.getErrorStream();
			String body = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
			if (!ok) {
				throw new WeiboException("HTTP " + code + ": " + body);
			}
			return new Response(body);
		} catch (IOException e) {
			throw new WeiboException(e);
		}
	}
}
