/*
 * The one checked error of the API calls, carrying either a message or a cause.
 */
package weibo4j.model;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}

	public WeiboException(Exception cause) {
		super(cause);
	}
}
