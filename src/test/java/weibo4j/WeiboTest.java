/*
 * Starts the stub server once for the class and points every HttpClient at it through weibo.api.
 * Each Business and Subscribe call is then checked against the answers that the stub computes from
 * stubs/data.json. The server and its subscription state last for the whole class, and the
 * property is cleared afterwards so that later classes are no longer redirected.
 */
package weibo4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stub.ApiStub;
import weibo4j.model.Status;
import weibo4j.model.StatusWapper;
import weibo4j.model.SubInfo;
import weibo4j.model.WeiboException;

/**
 * The calls of Business and Subscribe against the stand-in server of stubs/, started in-process.
 */
public class WeiboTest {
	private static HttpServer server;
	private static Business business = new Business();

	@BeforeClass
	public static void startStub() throws IOException {
		// Port 0 lets the system pick a free port, which the next line reads back from the
		// server's address.
		server = ApiStub.start(0, System.getProperty("basedir") + "/stubs/data.json");
		// HttpClient reads this property on every request, so the Business built in the static
		// field above is redirected too.
		System.setProperty("weibo.api", "http://localhost:" + server.getAddress().getPort());
	}

	@AfterClass
	public static void stopStub() {
		System.clearProperty("weibo.api");
		server.stop(0);
	}

	@Test
	public void convertId2MidEncodesGroupsInBase62() {
		// groups 36, 1234567 and 8901234 give 000A, 5ban and BlCi; the three leading zeros go
		assertEquals("A5banBlCi", Business.convertId2Mid("3612345678901234"));
	}

	@Test
	public void mainAppendsTheYearsCountsAndEmptyFieldForFailedSearch() throws IOException {
		File report = new File("c:\\a1.txt");
		// The report is removed first because main appends to it, and lines left from earlier runs
		// would break the exact match below.
		report.delete();
		// The empty middle line leads to a search with an empty q, which the stub rejects with
		// 400; the expected text shows that entry left empty while the run goes on.
		Files.write(new File("d:\\lg.txt").toPath(), "三星S5\n\niPhone\n".getBytes("UTF-8"));
		Business.main(new String[0]);
		assertEquals("三星S5;;iPhone;4;;2;\n", new String(Files.readAllBytes(report.toPath()), "UTF-8"));
	}

	@Test
	public void searchLimitedReadsThePageAndAllMatches() throws WeiboException {
		// With page 2 and count 2 the stub keeps the matches at indexes 2 and 3, from
		// (page-1)*count = 2 up to page*count = 4, while total_number still counts all four.
		StatusWapper wapper = business.searchLimited("三星S5", 1375315200L, 1406851200L, 2, 2);
		assertEquals(4, wapper.getTotalNumber());
		List<Status> statuses = wapper.getStatuses();
		assertEquals(2, statuses.size());
		Status s = statuses.get(0);
		assertEquals("3634567890123456", s.getId());
		assertEquals("iPhone vs 三星S5", s.getText());
		assertEquals(new Date(1388837700000L), s.getCreatedAt());
		assertEquals(1003, s.getUser().getId());
		assertEquals("carol", s.getUser().getName());
		assertEquals(300, s.getUser().getFollowersCount());
		assertEquals(5, s.getCommentsCount());
		assertEquals(0, s.getRepostsCount());
		assertEquals("3601234567890123", s.getRetweetedStatus().getId());
		assertEquals("dave", s.getRetweetedStatus().getUser().getName());
		assertEquals("3645678901234567", statuses.get(1).getId());
		// The second post has no user or retweeted_status in the data, so both stay null.
		assertNull(statuses.get(1).getUser());
		assertNull(statuses.get(1).getRetweetedStatus());
	}

	@Test(expected = WeiboException.class)
	public void searchLimitedWithEmptyQueryThrows() throws WeiboException {
		// The stub answers a missing or empty q with 400, which HttpClient turns into a
		// WeiboException.
		business.searchLimited("");
	}

	@Test
	public void trendCountCountsFollowersByDay() throws WeiboException {
		// trendCount returns the body as text. The stub orders days through a TreeMap and lists
		// only days that have at least one follower.
		JSONArray trend = new JSONObject(business.trendCount()).getJSONArray("trend");
		assertTrue(trend.toString(), new JSONArray("[{'date':'2014-07-01','count':2},{'date':'2014-07-03','count':1}]").similar(trend));
	}

	@Test
	public void behaviorTrendCountsPostsOnEachDay() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		JSONArray trend = new JSONObject(business.behaviorTrend(day.parse("2014-01-03"), day.parse("2014-01-05"))).getJSONArray("trend");
		// Unlike trendCount, every day of the inclusive range appears, with 0 for days that have
		// no posts.
		assertTrue(trend.toString(), new JSONArray("[{'date':'2014-01-03','statuses':0},{'date':'2014-01-04','statuses':2},{'date':'2014-01-05','statuses':0}]").similar(trend));
	}

	@Test
	public void activeListGivesTheFollowersWithThatFlag() throws WeiboException {
		JSONArray users = new JSONObject(business.activeList(1)).getJSONArray("users");
		// Only followers whose active value equals the flag come back, in the data file's order.
		assertEquals(2, users.length());
		assertEquals("erin", users.getJSONObject(0).getString("name"));
		assertEquals("grace", users.getJSONObject(1).getString("name"));
	}

	@Test
	public void subscribeUpdatesAreReadBack() throws WeiboException {
		Subscribe subscribe = new Subscribe();
		assertTrue(subscribe.update_subscribe("app", 7, "a,b,c", null, "u1,u2", null));
		// the empty add_keywords is not sent, so no empty keyword is added
		assertTrue(subscribe.update_subscribe("app", 7, "", "b", null, "u1"));
		// After b and u1 are deleted, the stub keeps the remaining entries in the order they were
		// added, which gives a,c and u2.
		SubInfo info = subscribe.getSubscribeInfo("app", 7);
		assertEquals(7, info.getSubid());
		assertEquals("a,c", info.getKeywords());
		assertEquals("u2", info.getUids());
		// Subid 8 was never updated, so the stub creates empty lists, and they join to the empty
		// string.
		SubInfo fresh = subscribe.getSubscribeInfo("app", 8);
		assertEquals("", fresh.getKeywords());
		assertEquals("", fresh.getUids());
	}
}
