/*
 * Shared compile-time constants: the app's source mark, base addresses for the API, mobile site
 * and website, keys for the third-party login and sharing services, storage subdirectories
 * appended to the external storage root, and preference key names used for version checks.
 */
package com.torvirex.mw_hongbei.util;

public class Constants {

    // mobile app mark
    public static final String BEFROM = "mw_android";

	// api
	public static final String API_URL = "http://api.recipes.example/v1";
	public static final String WAP_URL = "http://m.recipes.example";
	public static final String WEB_URL = "http://www.recipes.example";

    // qq api
    public static final String QQ_APPID         = "YOUR_QQ_APPID";
    public static final String QQ_CALLBACK      = "tencentauth://auth.qq.com";
    public static final String QQ_SCOPE         = "get_user_info,get_user_profile,add_share,add_topic,"
                                                + "list_album,upload_pic,add_album";

    // weixin api
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    // qq weibo api
    public static final String QQ_WEIBO_APP_KEY = "";
    public static final String QQ_WEIBO_APP_SECRET = "";
    public static final String QQ_WEIBO_REDIREC_URL = "";

    // data & cache directory
    public static final String CACHEDIR = "/2meiwei/mw/cache/";
    public static final String IMAGEDIR = "/2meiwei/mw/image/";
    public static final String APPDOWNLOADPATH = "/2meiwei/mw/app/";
    /**
     * Combined in the list adapters as external storage root + this + MD5 of the recipe id + "/"
     * to locate a downloaded recipe's files.
     */
    public static final String DOWNLAODDIR = "/2meiwei/mw/download/";    

    // pref name
    public static final String VERSION_CHECK_FIRST = "version_check_first";
    public static final String VERSION_CHECK_LAST = "version_check_last";
    public static final String VERSION_CHECK_INDENT= "version_check_indent";
}
