/*
 * Reads a user object: a missing id or name throws JSONException, while a missing followers_count
 * gives 0.
 */
package weibo4j.model;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	private long id;
	private String name;
	private int followersCount;

	public User(JSONObject json) throws JSONException {
		id = json.getLong("id");
		name = json.getString("name");
		followersCount = json.optInt("followers_count");
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getFollowersCount() {
		return followersCount;
	}
}
