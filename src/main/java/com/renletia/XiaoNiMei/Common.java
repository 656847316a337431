/*
 * Holds the service endpoints and a market key as static final strings. They cover joke lists,
 * comments, status checks, uploads, sharing, logging, startup settings, games and more-apps. The
 * class is final and has no members besides these constants.
 */
package com.renletia.XiaoNiMei;

public final class Common
{
	/**
	 * Compile-time constants are inlined into the classes that read them, so changing a value here
	 * needs those classes rebuilt too.
	 */
	public static final String JOKE_SVR   				= "http://api.example/Joke/joke2.jsp";
	public static final String JOKE_SVR_RANDOM   		= "http://api.example/Joke/joke2_random.jsp";
	public static final String Check_Status  	 		= "http://api.example/Joke/api/CheckJokeStatus";
	public static final String COMMENT  	 	  		= "http://api.example/Joke/GetComment";
	public static final String PUB_COMMENT  	 	  	= "http://api.example/Joke/PubComment";
	public static final String APK_DOWN_URL 			= "";
	public static final String FORWARD_JOKE				= "http://api.example/Joke/sharecount.jsp";
	public static final String FORWARD_DETAIL			= "http://api.example/Joke/jokeforweixin/android/";
	public static final String ENJOY_JOKE   			= "http://api.example/Joke/good.jsp";
	public static final String LOGSVR_URL				= "http://log.example/logUrl.svr";
	public static final String STARTUP_DATA_SVR			= "http://manager.example/Manager/st/StartupConfig";
	public static final String UPLOAD_JOKE 				= "http://api.example/Joke/api/UploadJoke";

	public static final String APP_RECCOMEND_URL		= "http://api.example/Joke/sharepage/appshare.html";
	public static final String PUSH_CHECK_URL 			= "http://api.example/Joke/PushDeliever";
	public static final String ACTIVE_URL 				= "http://api.example/Joke/jokeTopic.jsp";
    /**
     * GAME_URL and three numbered variants point to separate game pages.
     */
    public static final String GAME_URL 				= "http://api.example/Joke/html5/index.jsp";
    public static final String GAME_URL1 				= "http://api.example/Joke/html5/color/index.jsp";
    public static final String GAME_URL2 				= "http://api.example/Joke/html5/hafo/index.jsp";
    public static final String GAME_URL3 				= "http://api.example/Joke/html5/name1/index.jsp";
	public static final String JOKE_TEST_SHARE_URL   	= "http://api.example/Joke/sharepage/download_meizi.jsp";
	/**
	 * Not an endpoint: a plain key whose value is all.
	 */
	public static final String MARKET_KEY				= "all";
	public static final String MORE_APP_SVR				= "http://manager.example/Manager/st/MoreApps";
}
