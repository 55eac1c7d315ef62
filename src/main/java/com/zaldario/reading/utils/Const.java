/*
 * Central table of server addresses. Each API endpoint is Host with a fixed path joined to it when
 * the class initializes, so changing Host moves every endpoint built on it. The file also holds a
 * few addresses that are not built on Host, and the local font folder.
 */
package com.zaldario.reading.utils;

public class Const {

	/**
	 * Ends in a slash because each endpoint path is appended to it without a separator.
	 */
	public static final String Host = "http://books.example/api/";
	/**
	 * Prefix for relative cover paths and for the download path the version check returns;
	 * VertionManage passes the joined URL to VertionDown.
	 */
	public static final String PirHost = "http://books.example/";

	/**
	 * Local folder for downloaded fonts. FontDown writes its temporary file here and renames the
	 * finished file here. The trailing slash is needed because file names are concatenated
	 * directly onto it.
	 */
	public static final String TTFPath = "/sdcard/zaldario/ttf/";

	/**
	 * Absolute base that is kept separate from Host, so font addresses do not carry the api/
	 * segment.
	 */
	public static final String TTFUrl = "http://books.example/uploads/fonts/";
	public static final String vetion = Host+"appVersion";

	public static final String Regist = Host+"register";

	public static final String Promotion = Host+"index";


	public static final String Login = Host+"loginIn";

	public static final String FindPass = Host+"findPassword";


	public static final String RegistThrid = Host+"thirdReg";


	public static final String SearchList = Host+"search";

	public static final String FontsList = Host+"fontList";

	public static final String zan = Host+"advice";

	public static final String adviceBooks = Host+"adviceBooks";

	public static final String home = Host+"tuijian";

	public static final String NewOn = Host+"newOnline";

	/**
	 * Unlike the other endpoints, this path carries a .php suffix, but it is still appended to
	 * Host.
	 */
	public static final String category = Host+"book_list.php";

	public static final String CateList = Host+"tagList";

	public static final String CateDetailList = Host+"bookList";


	public static final String RankList = Host+"rank";

	public static final String CatoryMore = Host+"topicList";

	public static final String read = Host+"read";


	public static final String Detail = Host+"book";

	public static final String Douban = Host+"doubanBook";

	public static final String scanBookList = Host+"scanBookList";
	public static final String collect = Host+"collect";
	public static final String collectBooks = Host+"collectBooks";
	public static final String delScanBook = Host+"delScanBook";

	public static final String addWantRead = Host+"wantRead";
	public static final String wantReadBooks = Host+"wantReadBooks";

	/**
	 * These two share addresses use a separate mobile host rather than Host, and each ends with an
	 * open id/ segment.
	 */
	public static final String ShareUrl = "http://m.books.example/book/share/1/id/";
	public static final String ShareUrl1 = "http://m.books.example/topic/share/1/id/";

	/**
	 * Built from the bare site address rather than from Host, so it has no api/ segment.
	 */
	public static final String feedback = "http://books.example/feedback.php";


	public static final String bookIntro = Host+"bookIntro";


	public static final String cateGory = Host+"getBookClass";
	public static final String cateGoryList = Host+"getClassBookList";



	public static final String Comment = Host+"comment";


	public static final String GetComments = Host+"getComments";


	public static final String submitThread = Host+"submitThread";

	public static final String GetTopic = Host+"getTopic";

	public static final String goodBookAdvice = Host+"goodBookAdvice";

	public static final String collectTopic = Host+"collectTopic";

	public static final String topicShelf = Host+"topicShelf";

	public static final String haveReadBooks = Host+"haveReadBooks";

	public static final String seachDouban = Host+"searchDouban";

	public static final String doubanISBN = Host+"doubanISBN";


}
