/*
 * Pairs one page of posts with the count of all matches, which can exceed the page's size.
 */
package weibo4j.model;

import java.util.List;

public class StatusWapper {
	private List<Status> statuses;
	private long totalNumber;

	public StatusWapper(List<Status> statuses, long totalNumber) {
		this.statuses = statuses;
		this.totalNumber = totalNumber;
	}

	public List<Status> getStatuses() {
		return statuses;
	}

	public long getTotalNumber() {
		return totalNumber;
	}
}
