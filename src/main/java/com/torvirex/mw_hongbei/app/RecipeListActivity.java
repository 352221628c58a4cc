/*
 * Lists recipes either from a collection (the req_id extra) or from a search (ACTION_SEARCH
 * carrying SearchManager.QUERY). It reuses the paging of SpecialTopicsActivity and supplies only
 * its adapter and request URL. getCategory works out the mode from the intent on each call, and
 * the title is either the trimmed query or display_name.
 */
package com.torvirex.mw_hongbei.app;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.torvirex.mw_hongbei.PublicData;
import com.torvirex.mw_hongbei.domain.RecipeListInfo;
import com.torvirex.mw_hongbei.listAdapter.RecipeListAdapter;
import com.torvirex.mw_hongbei.util.HttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 配方列表: 专题里的配方(category 3, req_id, display_name)或搜索结果(搜索框的ACTION_SEARCH)
 * 分页、到底提示、失败回退和重新加载都和美食专题一样
 */
public class RecipeListActivity extends SpecialTopicsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(getCategory() == SEARCH ? getQuery() : getIntent().getStringExtra("display_name"));
    }

    @Override
    protected BaseAdapter createAdapter(ArrayList<RecipeListInfo> data) {
        RecipeListAdapter adapter = new RecipeListAdapter(this);
        adapter.setData(data);
        return adapter;
    }

    @Override
    protected String getRequestUrl() {
        String urlStr;
        if (getCategory() == SEARCH) {
            // The trimmed query is URL-encoded, so egg tart becomes q=egg+tart; an empty query
            // still sends q= with nothing after it.
            urlStr = PublicData.API_URL + "/search/list/?q=" + URLEncoder.encode(getQuery());
        } else {
            urlStr = PublicData.API_URL + "/collect/view/?id=" + getIntent().getStringExtra("req_id");
        }
        // Both URL forms already carry a query string, so the paging values and common params are
        // appended with &; pageIndex and pageSize are taken from the parent.
        return urlStr + "&idx=" + pageIndex
                + "&size=" + pageSize
                + HttpUtils.commonParams(getApplicationContext());
    }

    private int getCategory() {
        Intent intent = getIntent();
        // ACTION_SEARCH takes priority over any category extra; otherwise a missing category falls
        // back to COLLECT.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            return SEARCH;
        }
        return intent.getIntExtra("category", COLLECT);
    }

    private String getQuery() {
        String query = getIntent().getStringExtra(SearchManager.QUERY);
        return query == null ? "" : query.trim();
    }
}
