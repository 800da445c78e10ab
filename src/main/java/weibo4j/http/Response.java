/*
 * Wraps a response body; asJSONObject parses it anew on every call and reports malformed JSON as a
 * WeiboException.
 */
package weibo4j.http;

import org.json.JSONException;
import org.json.JSONObject;

import weibo4j.model.WeiboException;

public class Response {
	private String body;

	public Response(String body) {
		this.body = body;
	}

	public String asString() {
		return body;
	}

	public JSONObject asJSONObject() throws WeiboException {
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			throw new WeiboException(e);
		}
	}
}
