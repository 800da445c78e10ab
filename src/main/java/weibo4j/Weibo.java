/*
 * Holds the HttpClient that subclasses send their calls through; setToken sets the token only on
 * this instance's own client.
 */
package weibo4j;

import java.io.Serializable;

import weibo4j.http.HttpClient;

/**
 * Base of the API callers: every call goes through client, which sends the access token.
 */
public class Weibo implements Serializable {
	private static final long serialVersionUID = 1L;
	protected HttpClient client = new HttpClient();

	public void setToken(String token) {
		client.setToken(token);
	}
}
