/*
 * Holds process-wide static state shared across screens: API endpoint strings, one shared
 * AsyncHttpClient, session fields, screen metrics and a cached list of the user's favourites.
 * getCollectItemInfos(id) swaps in an empty list and fills it asynchronously. checkCollected scans
 * that list, so it reports false until the response has been parsed. clearUserInfo resets the
 * session fields and empties the list.
 */
package com.torvirex.mw_hongbei;

import android.graphics.Color;
import android.view.ContextThemeWrapper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvirex.mw_hongbei.domain.PersonalCollectItemInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PublicData {
    //API URLs: the system property api.url points them at another server

    public static final String API_URL = System.getProperty("api.url", "https://api.2meiwei.com/v1");

    /**
     * These endpoints are built once at class load from API_URL, so the api.url property must be
     * set before PublicData is first used.
     */
    public static final String LOGIN_URL = API_URL + "/user/login/";
    public static final String REGISTER_URL = API_URL + "/user/register/";
    public static final String IndexURL = API_URL + "/client/index/?type=hot&_c=com.torvirex.mw_hongbei";
    //AsyncHttpClient
    public final static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

    //Collection content
    public static ArrayList<PersonalCollectItemInfo> collectItemInfos = new ArrayList<PersonalCollectItemInfo>();

    //User information
    public static String sid = null, username = null, uid = null;
    public static int id = 0;
    /**
     * Runtime.maxMemory returns bytes, so this is the heap limit in KB: a 64 MB limit gives 65536,
     * and caches sized from it, such as MAXMEMONRY / 8, count in KB.
     */
    public static final int MAXMEMONRY = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * Alpha, red, green and blue are all 235, giving a light grey that is slightly translucent.
     */
    private static int tabColor = Color.argb(235, 235, 235, 235);
    /**
     * Both screen sizes stay 0 until their setters run, so sizes computed from them, such as popup
     * dimensions, are 0 before that.
     */
    private static int screenWidth;//屏幕宽度
    private static int screenHeight;//屏幕长度
    /**
     * dip2px reads display density through this, so it must be set before dip2px is called.
     */
    public static ContextThemeWrapper ctw;
    public static int paddingLenght = 13;
    public static final int RefreshRate = 86400000;

    //get
    public static int getTabColor() {
        return tabColor;
    }

    public static void setTabColor(int tabColor) {
        PublicData.tabColor = tabColor;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static void setScreenWidth(int screenWidth) {
        PublicData.screenWidth = screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static void setScreenHeight(int screenHeight) {
        PublicData.screenHeight = screenHeight;
    }

    /**
     * Multiplies by density and adds 0.5 so the int cast rounds: 13 dp at density 1.5 gives 19.5 +
     * 0.5 = 20 px.
     */
    public static int dip2px(float dipValue) {
        final float scale = ctw.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static void getCollectItemInfos(int id) {
        // A fresh list replaces the old one at once, so readers see an empty list until onSuccess
        // runs.
        collectItemInfos = new ArrayList<PersonalCollectItemInfo>();
        // One request with idx=1 and a very large size value, so the whole favourites list comes
        // back in one response.
        String url = API_URL + "/fav/list/?type=all&uid=" + id + "&idx=1&size=9999999";
        asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                try {
                    String responceStr = new String(bytes, "utf8");
                    JSONTokener jsonParser = new JSONTokener(responceStr);
                    JSONObject oj = (JSONObject) jsonParser.nextValue();
                    JSONArray ja = oj.optJSONArray("list");
                    if (ja != null && ja.length() > 0) {
                        for (int index = 0; index < ja.length(); index++) {
                            // Each array element is turned back into its JSON text for
                            // PersonalCollectItemInfo.parserData, and elements it returns null for
                            // are skipped.
                            String s = "" + ja.opt(index);
                            PersonalCollectItemInfo o = PersonalCollectItemInfo.parserData(s);
                            if (null != o) {
                                collectItemInfos.add(o);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse error keeps the items already added before it.
                    e.printStackTrace();
                }
            }

            // On failure the list stays empty, as set above.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    public static void clearUserInfo() {
        PublicData.sid = null;
        PublicData.username = null;
        PublicData.uid = null;
        PublicData.id = 0;
        PublicData.collectItemInfos = new ArrayList<PersonalCollectItemInfo>();
    }

    /**
     * A linear scan that compares id against each item's id string parsed as an int; an empty list
     * gives false.
     */
    public static boolean checkCollected(int id) {
        for (int x = 0; x < collectItemInfos.size(); x++)
            if (id == Integer.parseInt(collectItemInfos.get(x).id)) {
                return true;
            }
        return false;
    }
}
