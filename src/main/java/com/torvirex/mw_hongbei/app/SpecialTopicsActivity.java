/*
 * Shows a paged list of topics fetched over HTTP, with a full-screen loading overlay while the
 * first page loads, a tappable reload overlay on failure, and pull-up loading of later pages.
 * onCreate builds the shared data list and adapter, then initView wires the pull-to-refresh list
 * and initData requests page 1, whose response goes to showList. Later pages go through setData.
 * Both parse paths append RecipeListInfo items to the same data list the adapter reads. pageIndex,
 * together with pageNum derived from the first response's total, decides when paging stops, and
 * subclasses can swap the adapter and URL through createAdapter and getRequestUrl.
 */
package com.torvirex.mw_hongbei.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvirex.mw_hongbei.BaseActivity;
import com.torvirex.mw_hongbei.PublicData;
import com.torvirex.mw_hongbei.R;
import com.torvirex.mw_hongbei.domain.RecipeListInfo;
import com.torvirex.mw_hongbei.listAdapter.SpecialTopicsListAdapter;
import com.torvirex.mw_hongbei.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @description: 美食专题
 */
public class SpecialTopicsActivity extends BaseActivity{
    public static final int INGREDIENT = 1;
    public static final int KOUWEI = 2;
    public static final int COLLECT = 3;
    public static final int SEARCH = 4;
    public static final int NEWREPORT = 5;
    public static final int TOP = 6;
    public static final int DOWNLOAD = 7;
    /**
     * Container that the loading, reload and no-result overlays are added to, each placed at 0,0
     * and sized to the screen.
     */
    private AbsoluteLayout rootView;
    private PullToRefreshListView mListView;
    private View loadingLayout;
    private View reloadLayout;
    /**
     * Index of the most recently requested page, starting at 1. initData resets it, and pull-up
     * advances it or rolls it back.
     */
    protected int pageIndex = 1;
    /**
     * Page count from the first response. It stays 1 until showList sets it, and it is compared
     * with pageIndex to stop paging.
     */
    private int pageNum = 1;
    protected int pageSize= 15;
    private BaseAdapter mAdapter;
    /**
     * One list shared with the adapter. Both parse methods append to it in place, so the adapter
     * must be notified or set afterwards.
     */
    private ArrayList<RecipeListInfo> data;
    private String listTitle;
    private int total = 0;
    private String queryStr = "";
    private AsyncHttpClient mClient;
    private String reqId;
    private String from;
    private int categoryType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle("美食专题");
        // The list must exist before createAdapter, because the adapter is handed this same
        // instance. The adapter must exist before initData, because showList sets it on the list
        // view. initView must run first, because initData uses rootView and mListView.
        data = new ArrayList<RecipeListInfo>();
        mClient = PublicData.asyncHttpClient;
        mAdapter = createAdapter(data);
        initView();
        initData();
    }

    /**
     * The adapter over the shared list. RecipeListActivity lists recipes instead of topics.
     */
    protected BaseAdapter createAdapter(ArrayList<RecipeListInfo> data) {
        // Hands the adapter the live list rather than a copy, so items appended later show up
        // after a notify.
        SpecialTopicsListAdapter adapter = new SpecialTopicsListAdapter(this);
        adapter.setData(data);
        return adapter;
    }

    /**
     * Reads pageIndex when it is called, so callers set pageIndex first. The type parameter is
     * fixed at 5 and the size parameter is pageSize.
     */
    protected String getRequestUrl() {
        return PublicData.API_URL + "/collect/list/?type=5"
                + "&idx=" + pageIndex
                + "&size=" + pageSize
                + HttpUtils.commonParams(getApplicationContext());
    }

    private void initData() {
        // The overlay is sized to the screen width and height held in PublicData, which
        // WelcomeActivity stores at startup.
        loadingLayout = LayoutInflater.from(this).inflate(R.layout.layout_loading, null);
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(PublicData.getScreenWidth(), PublicData.getScreenHeight(), 0, 0);
        loadingLayout.setLayoutParams(params);
        rootView.addView(loadingLayout);
        // The list stays hidden until showList parses a successful first page.
        mListView.setVisibility(View.GONE);
        // Reset so that a retry from the reload overlay asks for page 1 again.
        pageIndex = 1;
        String url = getRequestUrl();
        mClient.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                String responceStr = "";
                try {
                    // If decoding throws, the empty string goes to showList. Its parse then fails
                    // and the reload overlay appears.
                    responceStr = new String(bytes, "utf8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                showList(responceStr);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                reloadAnim();
            }


        });
    }

    private void initView() {
        this.setContentView(R.layout.activity_recipe_list);
        rootView = (AbsoluteLayout) this.findViewById(R.id.recipe_list_rootView);
        mListView = (PullToRefreshListView) this.findViewById(R.id.recipe_list_view);
        // Only pulling from the end is enabled, so the empty pull-down callback is not triggered
        // and all paging happens in onPullUpToRefresh.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stops when the last page has been requested. For example, total 16 gives pageNum
                // 2, so after page 2 this branch is taken. Total 0 gives pageNum 0, so every
                // pull-up lands here.
                if (pageIndex >= pageNum) {
                    Toast.makeText(getApplicationContext(), "已经到底了", Toast.LENGTH_SHORT).show();
                    new FinishRefresh().execute();
                } else {
                    // Advanced before the request so getRequestUrl picks it up. It is rolled back
                    // on network failure, an empty body and a parse exception, so the same page is
                    // asked for again next time.
                    pageIndex++;
                    String url = getRequestUrl();
                    mClient.get(url, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {

                            String responceStr = "";
                            try {
                                // Same decoding as the first page. A failure leaves the empty
                                // string, which the check below treats as an empty body.
                                responceStr = new String(bytes, "utf8");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Only a non-empty body is parsed; an empty one rolls the page back.
                            // Either way the refresh indicator is cleared.
                            if (!responceStr.equals("")) {
                                try {
                                    setData(responceStr);
                                    // Needed because setData mutates the shared list without
                                    // telling the adapter.
                                    mAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    pageIndex--;
                                }
                            } else {
                                pageIndex--;
                            }
                            new FinishRefresh().execute();
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            pageIndex--;
                            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                            new FinishRefresh().execute();
                        }


                    });
                }
            }
        });
    }

    /**
     * Does no background work. Its onPostExecute runs on the main thread after the task, calling
     * onRefreshComplete to clear the pull indicator. Every exit path of onPullUpToRefresh starts
     * one.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mListView.onRefreshComplete();
            super.onPostExecute(result);
        }

    }

    private void reloadAnim() {
        if (loadingLayout != null) {
            // The loading overlay is removed before the reload overlay is added, so the two never
            // stack.
            rootView.removeView(loadingLayout);
        }
        reloadLayout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_reload, null);
        reloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap removes this overlay, then initData adds a fresh loading overlay and
                // requests page 1 again.
                if (reloadLayout != null)
                    rootView.removeView(reloadLayout);
                initData();
            }
        });
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(PublicData.getScreenWidth(), PublicData.getScreenHeight(), 0, 0);
        reloadLayout.setLayoutParams(params);
        rootView.addView(reloadLayout);
    }

    /**
     * Handles the first page. Only a non-negative error_code counts as success; a negative one or
     * any exception falls back to the reload overlay.
     */
    private void showList(String content) {

        try {
            JSONTokener jsonParser = new JSONTokener(content);
            // If the top-level value is not an object, the cast throws. If error_code is missing,
            // getInt throws. Both reach the catch and show the reload overlay.
            JSONObject dict = (JSONObject) jsonParser.nextValue();
            int error_code = dict.getInt("error_code");
            if (error_code >= 0) {
                total = dict.optInt("total");
                if (total == 0) {
                    // Reuses the reload layout with a different message as a no-result notice. It
                    // gets no click listener here, and the flow below still shows the empty list.
                    View noResultView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_reload, null);
                    AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(PublicData.getScreenWidth(), PublicData.getScreenHeight(), 0, 0);
                    noResultView.setLayoutParams(params);
                    ((TextView)noResultView.findViewById(R.id.textView5)).setText("没找到你要的东西呀，请回吧");
                    rootView.addView(noResultView);
                }
                // Page count from total, e.g. total 16 with pageSize 15 gives 16/15+1 = 2, and a
                // multiple such as 30 gives 30/15 = 2 through the override. Zero results give 0.
                pageNum = total / pageSize + 1;
                if (total == 0) {
                    pageNum = 0;
                } else if (total % pageSize == 0) {
                    pageNum = total / pageSize;
                }
                JSONArray ja = dict.optJSONArray("list");
                if (ja != null && ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        // Each element is turned back into JSON text for
                        // RecipeListInfo.parserData. Elements it cannot parse come back null and
                        // are skipped, so data can hold fewer items than the list has.
                        String s = "" + ja.opt(i);
                        RecipeListInfo o = RecipeListInfo.parserData(s);
                        if (o != null) {
                            data.add(o);
                        }
                    }
                }
                // On success the loading overlay is removed here. On failure, reloadAnim removes
                // it.
                if (loadingLayout != null) {
                    rootView.removeView(loadingLayout);
                }
                mListView.setVisibility(View.VISIBLE);
                // The adapter is attached only after the first page parses, so the list view has
                // no adapter until then.
                mListView.setAdapter(mAdapter);
            } else {
                reloadAnim();
            }
        } catch (Exception e) {
            e.printStackTrace();
            reloadAnim();
        }
    }

    /**
     * Parses a later page and appends its items. A bad body or missing error_code throws to the
     * caller, which rolls pageIndex back.
     */
    private void setData(String responceStr) throws Exception {
        JSONTokener jsonParser = new JSONTokener(responceStr);
        JSONObject dict = (JSONObject) jsonParser.nextValue();
        int error_code = dict.getInt("error_code");
        // A negative error_code adds nothing and throws nothing, so the caller keeps the advanced
        // pageIndex.
        if (error_code >= 0) {
            JSONArray ja = dict.optJSONArray("list");
            if (ja != null && ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    String s = "" + ja.opt(i);
                    RecipeListInfo o = RecipeListInfo.parserData(s);
                    if (o != null) {
                        data.add(o);
                    }
                }
            }
        }
    }
}
