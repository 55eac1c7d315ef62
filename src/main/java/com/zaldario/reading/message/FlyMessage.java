/*
 * Wraps each server call the app makes in one method. Each method builds a fresh
 * ContactHttpClient, adds form parameters, posts (or for one call, gets) to a fixed endpoint,
 * reads the response body, and either hands it to an entity parser or reduces it to a boolean or a
 * string pair. Most methods check Utils.hasNetwork on the stored context first and return null or
 * false when it fails; the per-user list methods, getMyPromotion, getMyscanBookList, getReaded and
 * getComments skip that check. Every method turns any exception into null or false and disposes
 * the client in finally, so null means any kind of failure. Several calls read the stored userkey
 * through UserPreference instead of taking it as an argument.
 */
package com.zaldario.reading.message;

import android.content.Context;
import android.util.Log;

import com.zaldario.reading.entity.ArticleDetailParser;
import com.zaldario.reading.entity.ArticleListParser;
import com.zaldario.reading.entity.CateDList;
import com.zaldario.reading.entity.CateDetailList;
import com.zaldario.reading.entity.CateGroryParser;
import com.zaldario.reading.entity.CateList;
import com.zaldario.reading.entity.CateSimpleBean;
import com.zaldario.reading.entity.CatoryMoreParser;
import com.zaldario.reading.entity.CollectParser;
import com.zaldario.reading.entity.CommentslList;
import com.zaldario.reading.entity.DoubanParser;
import com.zaldario.reading.entity.DownFont;
import com.zaldario.reading.entity.HomeParser;
import com.zaldario.reading.entity.LoginBean;
import com.zaldario.reading.entity.PromotionList;
import com.zaldario.reading.entity.PromotionMoreList;
import com.zaldario.reading.entity.SearchListParser;
import com.zaldario.reading.entity.SearchPromotionBean;
import com.zaldario.reading.entity.SpeciaBeanParser;
import com.zaldario.reading.entity.VertionBean;
import com.zaldario.reading.http.ContactHttpClient;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class FlyMessage {

	/**
	 * Raw response kept from the online branch of getArticleDetail. No other method assigns it,
	 * because they declare local message variables that shadow it. It stays null until that branch
	 * runs.
	 */
	private String message;
	/**
	 * Context given at construction; used for network checks, isCMWAP calls and preference reads
	 * for the object's lifetime.
	 */
	private Context context;

	public FlyMessage(Context context) {
		this.context = context;
	}

	/**
	 * Reflects only the most recent online getArticleDetail call. The field is set before parsing,
	 * so it holds that body even when parsing then failed and the method returned null.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * The network check uses the stored context, while isCMWAP and the parser use the context
	 * argument, so the two may be different objects. Online, id and userkey go as form parameters.
	 * In the other branch only setKey(key) is called before the same sendPost, and whatever
	 * getReciveData returns is parsed.
	 */
	public ArticleDetailParser getArticleDetail(String key, Context context,
			String user_key) {

		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(this.context)) {
				hpc.addParam("id", key);
				hpc.addParam("userkey", user_key);
				hpc.sendPost("http://bookapp.example/api/book",
						Utils.isCMWAP(context));
				// Assigned to the field before ArticleDetailParser runs, so getMessage sees this
				// body even if the constructor throws.
				message = hpc.getReciveData();

				return new ArticleDetailParser(message, context);

			} else {
				hpc.setKey(key);

				hpc.sendPost("http://bookapp.example/api/book",
						Utils.isCMWAP(context));
				// This local shadows the field, so this branch leaves getMessage's value
				// unchanged.
				String message = hpc.getReciveData();

				return new ArticleDetailParser(message, context);
			}

		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			// Runs after every return and catch, so the client is disposed on success, on the
			// offline branch and on failure alike.
			hpc.dispose();
		}
	}

	/**
	 * Sends topic_id and userkey. Offline returns null without building a request, and I/O or
	 * parse failures also return null, so the caller cannot tell these cases apart.
	 */
	public SpeciaBeanParser getSpecials(String key, String user_key) {
		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {

				hpc.addParam("topic_id", key);
				hpc.addParam("userkey", user_key);
				hpc.sendPost("http://bookapp.example/api/getTopic",
						Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				return new SpeciaBeanParser(message);
			} else {
				return null;
			}

		} catch (IOException e) {

			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Parameterless post; the whole body goes to ArticleListParser.
	 */
	public ArticleListParser getArticleList() {

		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {
				hpc.sendPost("http://bookapp.example/api/book_list.php",
						Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				return new ArticleListParser(message);
			} else {
				return null;
			}

		} catch (IOException e) {

			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Parameterless post whose body is parsed as the category tree.
	 */
	public CateGroryParser getCates() {
		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {
				hpc.sendPost("http://bookapp.example/api/getBookClass",
						Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				return new CateGroryParser(message);
			} else {
				return null;
			}

		} catch (IOException e) {

			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Passes classType and classId through unchanged as class_type and class_id; no checks on them
	 * happen here.
	 */
	public CateDList getCatesById(String classType, String classId) {

		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {
				hpc.addParam("class_type", classType);
				hpc.addParam("class_id", classId);
				hpc.sendPost("http://bookapp.example/api/getClassBookList",
						Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				return new CateDList(message);

			} else {
				return null;
			}

		} catch (IOException e) {

			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Parameterless post; offline gives null before any request is made.
	 */
	public HomeParser getHome() {
		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {

				hpc.sendPost("http://bookapp.example/api/tuijian", Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				return new HomeParser(message);
			} else {
				return null;
			}

		} catch (IOException e) {

			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Same shape as getHome, parsed into DownFont.
	 */
	public DownFont getDownFonts() {
		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {
				hpc.sendPost("http://bookapp.example/api/fontList",
						Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				return new DownFont(message);
			} else {
				return null;
			}

		} catch (IOException e) {

			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Same shape as getHome, parsed into CateList.
	 */
	public CateList getCateList() {
		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {
				hpc.sendPost("http://bookapp.example/api/tagList",
						Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				return new CateList(message);
			} else {
				return null;
			}

		} catch (IOException e) {

			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * The page number is sent as decimal text, so num 3 becomes "3". Zero or negative values are
	 * not filtered here.
	 */
	public CateDetailList getRankList(String type, int num) {
		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {
				hpc.addParam("type", type);
				hpc.addParam("page",String.valueOf(num));
				hpc.sendPost("http://bookapp.example/api/rank",
						Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				return new CateDetailList(message);
			} else {
				return null;
			}

		} catch (IOException e) {

			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	public SearchListParser getSearchList(String key) {
		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {
				// Percent-encodes the query as UTF-8 before adding it, so "war and peace" becomes
				// "war+and+peace". A null key makes encode throw, and the catch turns that into
				// null.
				key = URLEncoder.encode(key, "UTF-8");
				hpc.addParam("q", key);

				hpc.sendPost("http://bookapp.example/api/search",
						Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				return new SearchListParser(message);
			} else {
				return null;
			}

		} catch (IOException e) {

			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Encodes the query the same way as getSearchList, but posts to a different endpoint and
	 * parses into SearchPromotionBean.
	 */
	public SearchPromotionBean getSearchPromotionList(String key) {
		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {
				key = URLEncoder.encode(key, "UTF-8");
				hpc.addParam("q", key);
				hpc.sendPost("http://bookapp.example/api/searchDouban",
						Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				return new SearchPromotionBean(message);
			} else {
				return null;
			}

		} catch (IOException e) {

			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * The only call that uses sendGet. It appends the key unencoded to a fixed base path after a
	 * colon, so any characters in the key land in the path as they are. The body is logged
	 * verbosely before it is parsed.
	 */
	public SearchPromotionBean getScan(String key) {
		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {

				String url = "https://api.douban.com/v2/book/isbn/:" + key;
				hpc.sendGet(url, Utils.isCMWAP(context));

				String message = hpc.getReciveData();
				Log.v("dddddd", message);
				return new SearchPromotionBean(message);
			} else {
				return null;
			}

		} catch (IOException e) {

			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Sends id and the given userkey; the body goes to DoubanParser.
	 */
	public DoubanParser getDouban(String key, String userkey) {
		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {

				hpc.addParam("id", key);
				hpc.addParam("userkey", userkey);
				hpc.sendPost("http://bookapp.example/api/doubanBook",
						Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				return new DoubanParser(message);
			} else {
				return null;
			}

		} catch (IOException e) {

			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Parameterless post parsed into PromotionList.
	 */
	public PromotionList getPromotion() {
		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {
				hpc.sendPost("http://bookapp.example/api/index",
						Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				return new PromotionList(message);
			} else {
				return null;
			}

		} catch (IOException e) {

			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Takes id from the caller but reads userkey from stored preferences, with an empty default.
	 */
	public CateSimpleBean getCateSimple(String id) {

		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {
				hpc.addParam("id", id);
				// Runs before read on every call so the preference store is prepared before it is
				// queried; later methods repeat the same pair.
				UserPreference.ensureIntializePreference(context);
				String userkey = UserPreference.read("userkey", "");
				hpc.addParam("userkey", userkey);
				hpc.sendPost("http://bookapp.example/api/bookIntro",
						Utils.isCMWAP(context));

				String message = hpc.getReciveData();

				return new CateSimpleBean(message);
			} else {
				return null;
			}

		} catch (IOException e) {

			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Page number sent as decimal text, e.g. 2 becomes "2".
	 */
	public PromotionMoreList getNewOn(int page) {

		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {
				hpc.addParam("page", String.valueOf(page));
				hpc.sendPost("http://bookapp.example/api/newOnline",
						Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				return new PromotionMoreList(message);
			} else {
				return null;
			}

		} catch (IOException e) {

			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Same paging as getNewOn, parsed into CatoryMoreParser.
	 */
	public CatoryMoreParser getCatoryMore(int page) {

		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {
				hpc.addParam("page", String.valueOf(page));
				hpc.sendPost("http://bookapp.example/api/topicList",
						Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				return new CatoryMoreParser(message);
			} else {
				return null;
			}

		} catch (IOException e) {

			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * This no-argument overload takes userkey from preferences and parses into CatoryMoreParser.
	 * The two-argument getMyZaldario returns CateDetailList instead and skips the network check.
	 */
	public CatoryMoreParser getMyZaldario() {

		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {

				UserPreference.ensureIntializePreference(context);
				String userkey = UserPreference.read("userkey", "");

				hpc.addParam("userkey", userkey);
				hpc.sendPost("http://bookapp.example/api/topicShelf",
						Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				return new CatoryMoreParser(message);
			} else {
				return null;
			}

		} catch (IOException e) {

			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Sends one opaque data parameter that the caller builds. Login and logThird share this shape
	 * and differ only in endpoint.
	 */
	public LoginBean regist(String data) {

		ContactHttpClient hpc = new ContactHttpClient();

		try {
			if (Utils.hasNetwork(context)) {
				hpc.addParam("data", data);
				hpc.sendPost("http://bookapp.example/api/register",
						Utils.isCMWAP(context));

				String message = hpc.getReciveData();
				return new LoginBean(message);
			} else {
				return null;
			}

		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}

	}

	/**
	 * Same request and parsing as regist, against the login endpoint.
	 */
	public LoginBean Login(String data) {
		ContactHttpClient hpc = new ContactHttpClient();
		try {
			if (Utils.hasNetwork(context)) {

				hpc.addParam("data", data);
				hpc.sendPost("http://bookapp.example/api/loginIn", Utils.isCMWAP(context));
				String message = hpc.getReciveData();
				return new LoginBean(message);
			} else {
				return null;
			}
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Same request and parsing as regist, against the third-party registration endpoint.
	 */
	public LoginBean logThird(String data) {
		ContactHttpClient hpc = new ContactHttpClient();
		try {
			if (Utils.hasNetwork(context)) {

				hpc.addParam("data", data);
				hpc.sendPost("http://bookapp.example/api/thirdReg",
						Utils.isCMWAP(context));
				String message = hpc.getReciveData();
				return new LoginBean(message);
			} else {
				return null;
			}
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * 获取个人收藏列表
	 * 
	 * @param isrefash
	 *            true : 重新获取最新数据
	 */
	public CateDetailList getMyZaldario(String userkey, boolean isrefash) {
		// There is no network check, so when offline the outcome depends entirely on what the
		// client does. The refresh flag and key are set before the try block and before any
		// parameter is added.
		ContactHttpClient hpc = new ContactHttpClient();
		hpc.setIsRefresh(isrefash);
		// The key is the same string as the endpoint passed to sendPost; if one changes, the other
		// must change too.
		hpc.setKey("http://bookapp.example/api/collectBooks");
		try {

			hpc.addParam("userkey", userkey);
			hpc.sendPost("http://bookapp.example/api/collectBooks",
					Utils.isCMWAP(context));
			String message = hpc.getReciveData();
			return new CateDetailList(message);
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * 获取待阅读列表
	 * 
	 * @param isRefresh
	 *            true:重新请求最新数据
	 */
	public CateDetailList getWantRead(String userkey, boolean isRefresh) {
		// Same set-up as the two-argument getMyZaldario: no network check, and the refresh flag
		// and key are applied before parameters.
		ContactHttpClient hpc = new ContactHttpClient();
		hpc.setIsRefresh(isRefresh);
		// The key equals the endpoint passed to sendPost below; keep the two in step.
		hpc.setKey("http://bookapp.example/api/wantReadBooks");
		try {

			hpc.addParam("userkey", userkey);
			hpc.sendPost("http://bookapp.example/api/wantReadBooks", Utils.isCMWAP(context));
			String message = hpc.getReciveData();
			return new CateDetailList(message);
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * No network check and no refresh or key set-up; any failure comes back as null.
	 */
	public CateDetailList getMyPromotion(String userkey) {
		ContactHttpClient hpc = new ContactHttpClient();
		try {

			hpc.addParam("userkey", userkey);
			hpc.sendPost("http://bookapp.example/api/adviceBooks", Utils.isCMWAP(context));
			String message = hpc.getReciveData();
			return new CateDetailList(message);
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}
	
	/**
	 * Same shape as getMyPromotion, against the scanned-books endpoint.
	 */
	public CateDetailList getMyscanBookList(String userkey) {
		ContactHttpClient hpc = new ContactHttpClient();
		try {

			hpc.addParam("userkey", userkey);
			hpc.sendPost("http://bookapp.example/api/scanBookList", Utils.isCMWAP(context));
			String message = hpc.getReciveData();
			return new CateDetailList(message);
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Same shape as getMyPromotion, against the already-read endpoint.
	 */
	public CateDetailList getReaded(String userkey) {
		ContactHttpClient hpc = new ContactHttpClient();
		try {

			hpc.addParam("userkey", userkey);
			hpc.sendPost("http://bookapp.example/api/haveReadBooks", Utils.isCMWAP(context));
			String message = hpc.getReciveData();
			return new CateDetailList(message);
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Returns true only when the body equals "success" exactly. A body such as "success\n" or a
	 * JSON object yields false.
	 */
	public boolean sendFeedback(String text) {
		ContactHttpClient hpc = new ContactHttpClient();
		try {
			if (Utils.hasNetwork(context)) {
				// Encoded as UTF-8 the same way as search queries before being added.
				text = URLEncoder.encode(text, "UTF-8");
				hpc.addParam("content", text);

				hpc.sendPost("http://bookapp.example/feedback.php", Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				if (message == null)
					return false;
				else if (message.equals("success"))
					return true;

			}

		} catch (IOException e) {
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			hpc.dispose();
		}
		// Reached when offline, or when the body is non-null but not exactly "success".
		return false;
	}

	/**
	 * 忘记密码
	 */
	public String[] findPass(String text) {
		// Returns a two-element array holding result then info from a JSON body. Offline or on a
		// request failure it returns null instead.
		ContactHttpClient hpc = new ContactHttpClient();
		try {
			if (Utils.hasNetwork(context)) {

				hpc.addParam("username", text);
				hpc.sendPost("http://bookapp.example/api/findPassword",
						Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				// Allocated before parsing, so a body that is not JSON leaves both slots null but
				// the array is still returned. Missing keys come back as "" from optString.
				String str[] = new String[2];

				try {
					JSONObject obj = new JSONObject(message);
					str[0] = obj.optString("result");
					str[1] = obj.optString("info");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return str;
			}

		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
		return null;
	}

	/**
	 * Sends comment, id and userkey, and decodes the reply into the same two-slot result and info
	 * pair as findPass.
	 */
	public String[] sendComment(String comContent, String id,
			String user_key) {
		ContactHttpClient hpc = new ContactHttpClient();
		try {
			if (Utils.hasNetwork(context)) {

				hpc.addParam("comment", comContent);
				hpc.addParam("id", id);
				hpc.addParam("userkey", user_key);

				hpc.sendPost("http://bookapp.example/api/comment",
						Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				// Same rule as findPass: a parse failure still returns the array with null slots.
				String str[] = new String[2];

				try {
					JSONObject obj = new JSONObject(message);
					str[0] = obj.optString("result");
					str[1] = obj.optString("info");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return str;
			}

		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
		return null;
	}

	/**
	 * No network check; the id is the only parameter and the body goes to CommentslList.
	 */
	public CommentslList getComments(String id) {
		ContactHttpClient hpc = new ContactHttpClient();
		try {

			hpc.addParam("id", id);

			hpc.sendPost("http://bookapp.example/api/getComments", Utils.isCMWAP(context));
			String message = hpc.getReciveData();
			return new CommentslList(message);
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Like getArticleDetail, the network check uses the stored context, while isCMWAP uses the
	 * context argument. op is sent as decimal text together with id, userkey and type.
	 */
	public CollectParser collect(String type, String id, Context context,
			String user_key, int op) {

		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(this.context)) {
				hpc.addParam("id", id);
				hpc.addParam("userkey", user_key);
				hpc.addParam("op", String.valueOf(op));
				hpc.addParam("type", type);
				hpc.sendPost("http://bookapp.example/api/collect", Utils.isCMWAP(context));
				String message = hpc.getReciveData();
				// the response starts with one extra leading character
				message = message.substring(1);

				// An empty body makes substring(1) throw and a null body throws before that; both
				// cases end as null through the catches.
				return new CollectParser(message);

			} else {
				return null;
			}

		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * have_content and op are sent as decimal text, e.g. op 1 becomes "1".
	 */
	public CollectParser addWantRead(String userkey, String book_id,
			int have_content, int op) {

		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {
				hpc.addParam("id", book_id);
				hpc.addParam("userkey", userkey);
				hpc.addParam("have_content", String.valueOf(have_content));
				hpc.addParam("op", String.valueOf(op));
				hpc.sendPost("http://bookapp.example/api/wantRead",
						Utils.isCMWAP(context));
				String message = hpc.getReciveData();
				// Drops the first character, as collect does: "x{...}" becomes "{...}", and an
				// empty body throws, which ends as null.
				message = message.substring(1);
				Log.v("dddd", message);
				return new CollectParser(message);

			} else {
				return null;
			}

		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Sends three literal values as platform, channel and versionNum; nothing here reads them from
	 * the installed package.
	 */
	public VertionBean getVertion() {
		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {

				hpc.addParam("platform", "android");
				hpc.addParam("channel", "360");
				hpc.addParam("versionNum", "5");

				hpc.sendPost("http://bookapp.example/api/appVersion", Utils.isCMWAP(context));

				String message = hpc.getReciveData();
				return new VertionBean(message);
			} else {
				return null;
			}

		} catch (IOException e) {

			return null;
		} catch (Exception e) {
			return null;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * The caller supplies the full endpoint as url. The request also carries id, op as text and
	 * the stored userkey.
	 */
	public boolean zanAndRead(String url, String id, int op) {

		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {

				hpc.addParam("id", id);
				hpc.addParam("op", String.valueOf(op));

				UserPreference.ensureIntializePreference(context);
				String userkey = UserPreference.read("userkey", "");
				hpc.addParam("userkey", userkey);
				hpc.sendPost(url, Utils.isCMWAP(context));

				String message = hpc.getReciveData();

				// Starts as false, so a body that is not JSON, or that lacks result, returns
				// false. optString gives "" for a missing key, which never equals "success".
				boolean suc = false;

				try {
					JSONObject object = new JSONObject(message);
					suc = object.optString("result").equals("success");

				} catch (Exception e) {
					e.printStackTrace();
				}

				return suc;
			} else {
				return false;
			}

		} catch (IOException e) {

			return false;
		} catch (Exception e) {
			return false;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * The text is percent-encoded as UTF-8 before being added, then sent with the stored userkey.
	 */
	public boolean thread(String thread) {

		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {

				thread = URLEncoder.encode(thread, "UTF-8");
				hpc.addParam("thread", thread);

				UserPreference.ensureIntializePreference(context);
				String userkey = UserPreference.read("userkey", "");
				hpc.addParam("userkey", userkey);
				hpc.sendPost("http://bookapp.example/api/submitThread", Utils.isCMWAP(context));

				String message = hpc.getReciveData();

				// Same success rule as zanAndRead: only a JSON result of "success" gives true.
				boolean suc = false;

				try {
					JSONObject object = new JSONObject(message);
					suc = object.optString("result").equals("success");

				} catch (Exception e) {
					e.printStackTrace();
				}

				return suc;
			} else {
				return false;
			}

		} catch (IOException e) {

			return false;
		} catch (Exception e) {
			return false;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Sends id, op as text and the stored userkey, and applies the same JSON success test as
	 * zanAndRead.
	 */
	public boolean promotion(String id, int op) {
		ContactHttpClient hpc = new ContactHttpClient();

		try {

			if (Utils.hasNetwork(context)) {

				hpc.addParam("id", id);
				hpc.addParam("op", String.valueOf(op));

				UserPreference.ensureIntializePreference(context);
				String userkey = UserPreference.read("userkey", "");
				hpc.addParam("userkey", userkey);
				hpc.sendPost("http://bookapp.example/api/goodBookAdvice",
						Utils.isCMWAP(context));

				String message = hpc.getReciveData();

				boolean suc = false;

				try {
					JSONObject object = new JSONObject(message);
					suc = object.optString("result").equals("success");

				} catch (Exception e) {
					e.printStackTrace();
				}

				return suc;
			} else {
				return false;
			}

		} catch (IOException e) {

			return false;
		} catch (Exception e) {
			return false;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Sends the id under topic_id rather than id; the rest matches promotion.
	 */
	public boolean collectTopic(String id, int op) {
		ContactHttpClient hpc = new ContactHttpClient();

		try {
			if (Utils.hasNetwork(context)) {

				hpc.addParam("topic_id", id);
				hpc.addParam("op", String.valueOf(op));

				UserPreference.ensureIntializePreference(context);
				String userkey = UserPreference.read("userkey", "");
				hpc.addParam("userkey", userkey);
				hpc.sendPost("http://bookapp.example/api/collectTopic",
						Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				boolean suc = false;

				try {
					JSONObject object = new JSONObject(message);
					suc = object.optString("result").equals("success");

				} catch (Exception e) {
					e.printStackTrace();
				}

				return suc;
			} else {
				return false;
			}

		} catch (IOException e) {

			return false;
		} catch (Exception e) {
			return false;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Sends isbn and the stored userkey; the result is true only when JSON result equals
	 * "success".
	 */
	public boolean scan(String isbn) {
		ContactHttpClient hpc = new ContactHttpClient();

		try {
			if (Utils.hasNetwork(context)) {

				hpc.addParam("isbn", isbn);
				UserPreference.ensureIntializePreference(context);
				String userkey = UserPreference.read("userkey", "");
				hpc.addParam("userkey", userkey);
				hpc.sendPost("http://bookapp.example/api/doubanISBN", Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				boolean suc = false;

				try {
					JSONObject object = new JSONObject(message);
					suc = object.optString("result").equals("success");

				} catch (Exception e) {
					e.printStackTrace();
				}

				return suc;
			} else {
				return false;
			}

		} catch (IOException e) {

			return false;
		} catch (Exception e) {
			return false;
		} finally {
			hpc.dispose();
		}
	}

	/**
	 * Sends the id under douban_id with the stored userkey; offline gives false without any
	 * request.
	 */
	public boolean delscan(String id) {
		ContactHttpClient hpc = new ContactHttpClient();

		try {
			if (Utils.hasNetwork(context)) {

				hpc.addParam("douban_id", id);
				UserPreference.ensureIntializePreference(context);
				String userkey = UserPreference.read("userkey", "");
				hpc.addParam("userkey", userkey);
				hpc.sendPost("http://bookapp.example/api/delScanBook", Utils.isCMWAP(context));
				String message = hpc.getReciveData();

				boolean suc = false;

				try {
					JSONObject object = new JSONObject(message);
					suc = object.optString("result").equals("success");

				} catch (Exception e) {
					e.printStackTrace();
				}

				return suc;
			} else {
				return false;
			}

		} catch (IOException e) {

			return false;
		} catch (Exception e) {
			return false;
		} finally {
			hpc.dispose();
		}
	}
}
