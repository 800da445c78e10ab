/*
 * Wraps two subscription endpoints: update_subscribe edits one subscription's keyword and user-id
 * lists and reports success, while getSubscribeInfo reads one subscription back as a SubInfo
 * object. Both identify the subscription by source and subid and send their requests as GET calls
 * through the inherited client.
 */
package weibo4j;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import weibo4j.http.Response;
import weibo4j.model.PostParameter;
import weibo4j.model.SubInfo;
import weibo4j.model.WeiboException;
import org.json.JSONObject;

public class Subscribe extends Weibo{
	private static final long serialVersionUID = -6391344921202826429L;

public boolean update_subscribe(String source,
		int subid,
		String add_keywords,
		String del_keywords,
		String add_uids,
		String del_uids) throws WeiboException {
	List<PostParameter> params = new ArrayList<PostParameter>();
	params.add(new PostParameter("source", source));
	params.add(new PostParameter("subid", subid));
	// Each list is sent only when non-null and non-empty, so an empty string leaves that list
	// unchanged on the request.
	if (add_keywords!=null && add_keywords.length()>0) params.add(new PostParameter("add_keywords", add_keywords)) ;
	if (del_keywords!=null && del_keywords.length()>0) params.add(new PostParameter("del_keywords", del_keywords)) ;
	if (add_uids!=null && add_uids.length()>0) params.add(new PostParameter("add_uids", add_uids)) ;
	if (del_uids!=null && del_uids.length()>0) params.add(new PostParameter("del_uids", del_uids)) ;
	PostParameter[] postparams=new  PostParameter[params.size()];
	params.toArray(postparams);
    Response result = client.get("https://c.api.weibo.com/subscribe/update_subscribe.json", 
    		postparams);
	JSONObject json = result.asJSONObject();
	
	// optBoolean yields false when "result" is missing or not a boolean, so any such reply counts
	// as failure.
	return json.optBoolean("result");
}

public SubInfo getSubscribeInfo(String source,
		int subid) throws WeiboException {
    Response result = client.get("https://c.api.weibo.com/subscribe/get_subscribe.json", 
    		new PostParameter[]{
    		new PostParameter("source", source),
    		new PostParameter("subid", subid)
    		});
    // The anonymous TypeToken subclass captures SubInfo as the target type for Gson.
    Type type = new TypeToken<SubInfo>() {}.getType();    

	Gson gson = new Gson();
	
	// Gson maps the JSON body's fields onto SubInfo by name.
	SubInfo item = gson.fromJson(result.asString(), type);
	
	return item;

}

}
