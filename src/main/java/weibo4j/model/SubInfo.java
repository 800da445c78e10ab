/*
 * Has only getters, so its fields are set reflectively; a key missing from the JSON leaves subid
 * at 0 and the lists null.
 */
package weibo4j.model;

/**
 * A subscription's state, filled by Gson from the keys subid, keywords and uids; both lists are
 * comma-separated.
 */
public class SubInfo {
	private int subid;
	private String keywords;
	private String uids;

	public int getSubid() {
		return subid;
	}

	public String getKeywords() {
		return keywords;
	}

	public String getUids() {
		return uids;
	}
}
