/*
 * Builds a post from its JSON object, nesting a User and, recursively, the retweeted Status.
 * constructWapperStatus applies this to each element of a response's statuses array and pairs the
 * list with total_number. JSON errors and date errors both reach callers as WeiboException.
 */
package weibo4j.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weibo4j.http.Response;

/**
 * One post as the API gives it; user and retweeted status are null when absent.
 */
public class Status {
	private String id;
	private String text;
	private Date createdAt;
	private User user;
	private Status retweetedStatus;
	private int commentsCount;
	private int repostsCount;

	public Status(JSONObject json) throws JSONException, ParseException {
		// A missing id gives the empty string, while a missing text or created_at throws
		// JSONException.
		id = json.optString("id");
		text = json.getString("text");
		// created_at looks like "Thu Aug 15 10:00:00 +0800 2013"
		createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(json.getString("created_at"));
		if (json.optJSONObject("user") != null) {
			user = new User(json.getJSONObject("user"));
		}
		if (json.optJSONObject("retweeted_status") != null) {
			retweetedStatus = new Status(json.getJSONObject("retweeted_status"));
		}
		// Missing counts become 0.
		commentsCount = json.optInt("comments_count");
		repostsCount = json.optInt("reposts_count");
	}

	/**
	 * Reads {"statuses":[...],"total_number":N}.
	 */
	public static StatusWapper constructWapperStatus(Response res) throws WeiboException {
		JSONObject json = res.asJSONObject();
		try {
			JSONArray list = json.getJSONArray("statuses");
			List<Status> statuses = new ArrayList<Status>();
			for (int i = 0; i < list.length(); i++) {
				statuses.add(new Status(list.getJSONObject(i)));
			}
			// total_number counts all matches, so it can exceed the list's size when only one page
			// is returned.
			return new StatusWapper(statuses, json.getLong("total_number"));
		} catch (JSONException e) {
			throw new WeiboException(e);
		} catch (ParseException e) {
			throw new WeiboException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public User getUser() {
		return user;
	}

	public Status getRetweetedStatus() {
		return retweetedStatus;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public int getRepostsCount() {
		return repostsCount;
	}
}
