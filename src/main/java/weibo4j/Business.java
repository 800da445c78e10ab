/*
 * Collects post counts and post listings from a restricted status-search endpoint and writes them
 * to local text files. main reads keywords one per line through readFileByLines, asks countByMonth
 * for each keyword's total over a twelve-month window, and appends one semicolon-separated row
 * with appendMethodB. Fetch pages through one hour of results, pausing between pages, and turns
 * each Status into a CSV line with output, which uses convertId2Mid to build a post link. Every
 * searchLimited overload builds its PostParameter array with a matching buildParams and funnels
 * into _searchLimited, which issues one GET through the inherited client.
 */
package weibo4j;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import weibo4j.http.Response;
import weibo4j.model.PostParameter;
import weibo4j.model.Status;
import weibo4j.model.StatusWapper;
import weibo4j.model.WeiboException;

public class Business extends Weibo{
	/**
	 * Digit alphabet for encode10To62: index r holds the character for base-62 digit r, so 0-9
	 * come first, then lowercase letters for 10-35, then uppercase for 36-61.
	 */
	public static final String STRING_62_KEYS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final long serialVersionUID = -4796343653964119798L;
	public static void main(String args[]) {
		Calendar start = Calendar.getInstance();
		// Seconds and milliseconds keep their current values.
		start.set(2013, Calendar.AUGUST, 1, 0, 0);
		List<String> keywordList = new ArrayList<String>();
		
		
		// Fills keywordList in file order; if the file cannot be opened the list stays empty.
		readFileByLines(keywordList);
		StringBuilder sb = new StringBuilder();
		// The row starts with every keyword followed by ';', so the counts that follow line up
		// with the keywords in the same order.
		for (String k : keywordList)
		{
			sb.append(k+";");
		}
		// Counts and the newline are added only when at least one keyword was read. For keywords a
		// and b with totals 10 and 20 the row is "a;b;10;20;\n"; with no keywords sb stays empty
		// and nothing visible is appended.
		if (keywordList.size()>0){
			for (String k : keywordList)
			{
				String s = countByMonth(k, start.getTimeInMillis());
				sb.append(s);
			}
			sb.append("\n");
		}

		// Opens in append mode, so each run adds one more row to the existing file.
		appendMethodB("c:\\a1.txt", sb.toString());
	}

	/**
	 * Adds each line of the input file to keywordList as one entry, echoing it with a running line
	 * number; blank lines become empty keywords.
	 */
	public static void readFileByLines(List<String> keywordList) {
	       File file = new File("d:\\lg.txt");
	       BufferedReader reader = null;
	       try {
	           System.out.println("以行为单位读取文件内容，一次读一整行：");
	           reader = new BufferedReader(new FileReader(file));
	           String tempString = null;
	           int line = 1;
	           // 一次读入一行，直到读入null为文件结束
	           while ((tempString = reader.readLine()) != null) {
	               // 显示行号
	               keywordList.add(tempString);
	               System.out.println("line " + line + ": " + tempString);
	               line++;
	           }
	           reader.close();
	       } catch (IOException e) {
	           e.printStackTrace();
	       } finally {
	           if (reader != null) {
	               try {
	                   reader.close();
	               } catch (IOException e1) {
	               }
	           }
	       }
	}
	
	/**
	 * Despite the name, one query covers the whole span from start to twelve months later,
	 * returning the reported total followed by ';', or just ';' if the search throws, so a failed
	 * keyword still fills one column.
	 */
	private static String countByMonth(String keywords, long start) {
		Business b = new Business();
		b.setToken("YOUR_ACCESS_TOKEN");
		
		

		try {
			Calendar start1 = Calendar.getInstance();
			start1.setTimeInMillis(start);
			// Calendar works in milliseconds while the starttime and endtime parameters are sent
			// in whole seconds.
			long s = start1.getTimeInMillis()/1000;
			// Calendar carries the month overflow into the next year, so the end lands on the same
			// day and time a year later.
			start1.add(Calendar.MONTH, 12);
			long e = start1.getTimeInMillis()/1000;
			StatusWapper wapper = b.searchLimited(keywords, s, e);
			return wapper.getTotalNumber()+";";
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return ";";
	}

	/**
	 * Searches one hour, h:00:00 to h:59:59, on 29 August 2014. Each post is
	 * appended to sb as one CSV line.
	 */
	private static void Fetch(Business b, int h, StringBuilder sb) {
		// Milliseconds are never reset, but the division by 1000 drops them, so startDate falls
		// exactly on h:00:00.
		Calendar s = Calendar.getInstance();
		s.set(Calendar.YEAR, 2014);
		s.set(Calendar.MONTH, Calendar.AUGUST);
		s.set(Calendar.DATE, 29);
		s.set(Calendar.HOUR_OF_DAY, h);
		s.set(Calendar.MINUTE, 0);
		s.set(Calendar.SECOND, 0);
		long startDate = s.getTimeInMillis()/1000;
		s.set(Calendar.MINUTE, 59);
		s.set(Calendar.SECOND, 59);
		long endDate = s.getTimeInMillis()/1000;
		long pageSize = 50;
		
		
		String text = "三星S5";
		
		try {
			// The first page is fetched on its own because its total number decides how many
			// further pages to request.
			StatusWapper wapper = b.searchLimited(text, startDate, endDate,1, pageSize);
			List<Status> result = wapper.getStatuses();
			for(Status status:result)
			{
				sb.append(output(status));
			}
			// The total divided by 50, rounded up. For example, a total of 230 gives 5, and the
			// loop then requests pages 2 to 5.
			long pages = (wapper.getTotalNumber()+pageSize-1)/pageSize;
			for (int i=2;i<=pages;i++){
				// Waits five seconds before each later page, so requests are spaced out.
				Thread.sleep(5000);
				// A failed later page is printed and skipped; the loop goes on to the next page.
				try{
				wapper = b.searchLimited(text, startDate, endDate, i,pageSize);
				for(Status status:wapper.getStatuses())
				{
					sb.append(output(status));
				}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Any failure before or during the first page is printed and ends the fetch, leaving
			// whatever sb already holds.
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * Appends content to fileName, creating the file if absent, using the platform default
	 * charset; an IOException is only printed.
	 */
	public static void appendMethodB(String fileName, String content) {
        try {
            FileWriter writer = new FileWriter(fileName, true);
                     
            writer.write(content);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Splits the decimal id into 7-digit chunks from the right and base-62 encodes each. For a
	 * 16-digit id the loop takes substrings at offsets 9 (7 digits), 2 (7 digits) and 0 (16 % 7 =
	 * 2 digits); when the length is a multiple of 7, i reaches exactly -7 and no empty leftmost
	 * chunk is made.
	 */
	public static String convertId2Mid(String strId){
		String mid = "";
		for (int i=strId.length()-7;i>-7;i-=7){
			int offset=(i<0)?0:i;
			int len = (i<0)?strId.length()%7:7;
			// Each chunk becomes at least 4 characters, so zeros inside a middle chunk survive; a
			// non-digit makes Long.parseLong throw NumberFormatException.
			String str = encode10To62(Long.parseLong(strId.substring(offset,offset+len)));
			mid=str+mid;
		}
		// Drops the first three characters, which trims the padding of the leftmost chunk: a
		// leftmost chunk of 35 encodes to "000z" and leaves only "z".
		return mid.substring(3);
	}
	
	/**
	 * Converts a non-negative value to base 62 by repeated division, building digits from least to
	 * most significant, and left-pads to at least 4 characters. For example 62 gives "10" then
	 * "0010", 3843 (61*62+61) gives "00ZZ", and 0 gives "0000".
	 */
	private static String encode10To62(long int10) {
		String s62 = "";
		int r = 0;
		while (int10 != 0) {
			r = (int) (int10 % 62);
			s62 = STRING_62_KEYS.charAt(r) + s62;
			// For non-negative values this floor equals integer division by 62.
			int10 = (long) Math.floor(int10 / 62.0);
		}
		while (s62.length() < 4) {
			s62 = "0" + s62;
		}
		return s62;
	}
	
	/**
	 * Builds one CSV line of eight fields: name, link, text, follower count, creation time,
	 * comment count, repost count and retweet link, ended by CRLF.
	 */
	private static String output(Status status) {
		String url="http://weibo.com/sorry?pagenotfound";
		String text = status.getText();
		String name="用户不存在";
		String fans="0";
		// Without a user, the fixed placeholder name, a follower count of "0" and a fixed link are
		// kept.
		if (status.getUser()!=null){
			name=status.getUser().getName();
			fans=String.valueOf(status.getUser().getFollowersCount());
			url="http://weibo.com/"+status.getUser().getId()+"/"+convertId2Mid(status.getId());
		}
		// Formats to the minute in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String created = sdf.format(status.getCreatedAt());
		String source="";
		// When the post is a retweet with a known author, both the link field and the source field
		// take the retweeted post's link.
		if (status.getRetweetedStatus()!=null && status.getRetweetedStatus().getUser()!=null) {
			source=url="http://weibo.com/"+status.getRetweetedStatus().getUser().getId()+"/"+convertId2Mid(status.getRetweetedStatus().getId());
		}
		// Commas in the text become full-width commas so the text cannot add extra CSV fields.
		text = text.replace(",", "，");
		return name+","+url+","+text+","+fans+","+created+","+status.getCommentsCount()+","+status.getRepostsCount()+","+source+"\r\n";
	}
	
	
	/**
	 * Returns the raw response body without parsing it.
	 */
	public String trendCount() throws WeiboException {
		Response result = client.get(
				"https://c.api.weibo.com/2/friendships/followers/trend_count.json",
				null);
		return result.asString();
	}

	/**
	 * Only the calendar day of each Date is sent; the time of day is dropped by the yyyy-MM-dd
	 * format.
	 */
	public String behaviorTrend(java.util.Date starttime, java.util.Date endtime)
			throws WeiboException {
		java.text.DateFormat formator = new java.text.SimpleDateFormat(
				"yyyy-MM-dd");
		String s = formator.format(starttime);
		String e = formator.format(endtime);
		Response result = client.get(
				"https://c.api.weibo.com/2/users/behavior_trend.json",
				new PostParameter[] { new PostParameter("starttime", s),
						new PostParameter("endtime", e) });
		return result.asString();
	}

	public String activeList(int flag) throws WeiboException {
		Response result = client
				.get("https://c.api.weibo.com/2/friendships/followers/active_list.json",
						new PostParameter[] { new PostParameter("flag", flag) });
		return result.asString();
	}

	/**
	 * Adds a parameter only for each argument that is non-null, in the fixed order of the argument
	 * list, so callers choose filters by passing null for the rest.
	 */
	private PostParameter[] buildParams(String q, String ids, Integer province,
			Integer city, String sort, Long starttime, Long endtime,
			Integer hasori, Integer hasret, Integer hastext, Integer haspic,
			Integer hasvideo, Integer hasmusic, Integer haslink, Integer hasat,
			Integer hasv, Integer hastag, Integer onlynum, Integer dup,
			Integer antispam, Integer page, Integer count, Integer base_app) {
		List<PostParameter> result = new ArrayList<PostParameter>();
		if (q != null)
			result.add(new PostParameter("q", q));
		if (ids != null)
			result.add(new PostParameter("ids", ids));
		if (province != null)
			result.add(new PostParameter("province", province.toString()));
		if (city != null)
			result.add(new PostParameter("city", city.toString()));
		if (sort != null)
			result.add(new PostParameter("sort", sort));
		if (starttime != null)
			result.add(new PostParameter("starttime", starttime.toString()));
		if (endtime != null)
			result.add(new PostParameter("endtime", endtime.toString()));
		if (hasori != null)
			result.add(new PostParameter("hasori", hasori.toString()));
		if (hasret != null)
			result.add(new PostParameter("hasret", hasret.toString()));
		if (hastext != null)
			result.add(new PostParameter("hastext", hastext.toString()));
		if (haspic != null)
			result.add(new PostParameter("haspic", haspic.toString()));
		if (hasvideo != null)
			result.add(new PostParameter("hasvideo", hasvideo.toString()));
		if (hasmusic != null)
			result.add(new PostParameter("hasmusic", hasmusic.toString()));
		if (haslink != null)
			result.add(new PostParameter("haslink", haslink.toString()));
		if (hasat != null)
			result.add(new PostParameter("hasat", hasat.toString()));
		if (hasv != null)
			result.add(new PostParameter("hasv", hasv.toString()));
		if (hastag != null)
			result.add(new PostParameter("hastag", hastag.toString()));
		if (onlynum != null)
			result.add(new PostParameter("onlynum", onlynum.toString()));
		if (dup != null)
			result.add(new PostParameter("dup", dup.toString()));
		if (antispam != null)
			result.add(new PostParameter("antispam", antispam.toString()));
		if (page != null)
			result.add(new PostParameter("page", page.toString()));
		if (count != null)
			result.add(new PostParameter("count", count.toString()));
		if (base_app != null)
			result.add(new PostParameter("base_app", base_app.toString()));
		return result.toArray(new PostParameter[result.size()]);
	}

	private PostParameter[] buildParams(String q) {
		return new PostParameter[] { new PostParameter("q", q) };
	}

	/**
	 * starttime and endtime must be non-null because toString is called on them directly.
	 */
	private PostParameter[] buildParams(String q, Long starttime, Long endtime) {
		return new PostParameter[] { new PostParameter("q", q),
				new PostParameter("starttime", starttime.toString()),
				new PostParameter("endtime", endtime.toString()) };
	}

	/**
	 * Always sends antispam as 0 alongside the page and count.
	 */
	private PostParameter[] buildParams(String q, Long starttime, Long endtime,
			int pageIndex, long pageSize) {
		return new PostParameter[] { new PostParameter("q", q),
				new PostParameter("starttime", starttime.toString()),
				new PostParameter("endtime", endtime.toString()),
				new PostParameter("page", pageIndex),
				new PostParameter("count", pageSize),
				new PostParameter("antispam", 0)
		};
	}

	/**
	 * dup and antispam are unboxed, so both must be non-null; the public overload guarantees this
	 * by boxing primitive ints.
	 */
	private PostParameter[] buildParams(String q, Long starttime, Long endtime,
			int pageIndex, long pageSize, Integer dup, Integer antispam) {
		return new PostParameter[] { new PostParameter("q", q),
				new PostParameter("starttime", starttime.toString()),
				new PostParameter("endtime", endtime.toString()),
				new PostParameter("page", pageIndex),
				new PostParameter("count", pageSize),
				new PostParameter("dup", dup.intValue()),
				new PostParameter("antispam", antispam.intValue()) };
	}

	public StatusWapper searchLimited(String q) throws WeiboException {
		return _searchLimited(buildParams(q));
	}

	public StatusWapper searchLimited(String q, Long starttime, Long endtime)
			throws WeiboException {
		return _searchLimited(buildParams(q, starttime, endtime));
	}

	public StatusWapper searchLimited(String q, Long starttime, Long endtime,
			int pageIndex, long pageSize) throws WeiboException {
		return _searchLimited(buildParams(q, starttime, endtime, pageIndex,
				pageSize));
	}

	public StatusWapper searchLimited(String q, Long starttime, Long endtime,
			int pageIndex, long pageSize, int dup, int antispam)
			throws WeiboException {
		return _searchLimited(buildParams(q, starttime, endtime, pageIndex,
				pageSize, Integer.valueOf(dup), Integer.valueOf(antispam)));
	}

	public StatusWapper searchLimited(String q, String ids, Integer province,
			Integer city, String sort, Long starttime, Long endtime,
			Integer hasori, Integer hasret, Integer hastext, Integer haspic,
			Integer hasvideo, Integer hasmusic, Integer haslink, Integer hasat,
			Integer hasv, Integer hastag, Integer onlynum, Integer dup,
			Integer antispam, Integer page, Integer count, Integer base_app)
			throws WeiboException {
		return _searchLimited(buildParams(q, ids, province, city, sort,
				starttime, endtime, hasori, hasret, hastext, haspic, hasvideo,
				hasmusic, haslink, hasat, hasv, hastag, onlynum, dup, antispam,
				page, count, base_app));
	}

	/**
	 * All searchLimited overloads end here: one GET with the given parameters, whose response is
	 * handed to Status.constructWapperStatus.
	 */
	private StatusWapper _searchLimited(PostParameter[] params)
			throws WeiboException {
		return Status
				.constructWapperStatus(client
						.get("https://c.api.weibo.com/2/search/statuses/limited.json",
								params));
	}
}
