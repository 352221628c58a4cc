/*
 * Shows the community web page in a WebView that the fragment creates once and reuses, and hides
 * the activity's action bar whenever the fragment starts.
 */
package com.torvirex.mw_hongbei.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvirex.mw_hongbei.BaseFragment;
import com.torvirex.mw_hongbei.util.Constants;

/**
 * 社区: 在WebView里显示社区页面
 */
public class WeishequFragment extends BaseFragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onCreateView can run again for the same fragment. The existing WebView keeps its page,
        // but it is first detached from its old parent, because a view can have only one parent.
        if (webView == null) {
            webView = new WebView(getActivity());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(Constants.WAP_URL);
        } else if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        return webView;
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().getActionBar().hide();
    }
}
