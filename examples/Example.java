/*
 * Runs each Business and Subscribe call once and prints the result: two subscription updates and a
 * read-back, then a search, the follower trend, the post trend over a date range and an
 * active-follower list.
 */
import java.text.SimpleDateFormat;

import weibo4j.Business;
import weibo4j.Subscribe;
import weibo4j.model.Status;
import weibo4j.model.SubInfo;

/**
 * The calls that other programs make, printed: run it as the README says.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		Subscribe subscribe = new Subscribe();
		subscribe.update_subscribe("app", 1, "iPhone,Galaxy", null, "1001,1002", null);
		// Removes Galaxy, which the call just before added, so the read-back shows both updates
		// applied in order.
		subscribe.update_subscribe("app", 1, null, "Galaxy", null, null);
		SubInfo info = subscribe.getSubscribeInfo("app", 1);
		System.out.println("subscription " + info.getSubid() + ": keywords " + info.getKeywords() + ", uids " + info.getUids());

		Business business = new Business();
		for (Status status : business.searchLimited("iPhone").getStatuses()) {
			System.out.println(status.getId() + " " + status.getCreatedAt() + ": " + status.getText());
		}
		System.out.println(business.trendCount());
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Both dates are parsed as midnight in the JVM's default time zone.
		System.out.println(business.behaviorTrend(day.parse("2014-01-03"), day.parse("2014-01-05")));
		System.out.println(business.activeList(1));
	}
}
