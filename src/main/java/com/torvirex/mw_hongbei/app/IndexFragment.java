/*
 * Builds the home screen as a scrollable mosaic of 32 small square tiles and 8 large ones, placed
 * at absolute pixel coordinates. The tiles are filled from a JSON list of featured items, fetched
 * over HTTP and cached on disk for the current day. onStart runs the setup once per inflated view:
 * initView lays out the tiles, then initData wires four fixed small tiles and either shows the
 * cached list or downloads it behind a loading overlay. showImages parses the list and hands items
 * to the remaining 36 tiles in slot order; tapping a tile opens a screen chosen by its item's
 * type. A touch listener on the scroll view shows or hides the action bar on vertical drags, and
 * the tiles share its press baseline.
 */
package com.torvirex.mw_hongbei.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvirex.mw_hongbei.BaseFragment;
import com.torvirex.mw_hongbei.PublicData;
import com.torvirex.mw_hongbei.R;
import com.torvirex.mw_hongbei.domain.IndexItemInfo;
import com.torvirex.mw_hongbei.image.SpriteImageView;
import com.torvirex.mw_hongbei.util.FileSLUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 首页Fragment
 */
public class IndexFragment extends BaseFragment {
    /**
     * 大图边长
     */
    private int largeImageLength = (PublicData.getScreenWidth() - PublicData.paddingLenght * 3) / 2;

    /**
     * 小图边长
     */
    private int smallImageLength = (largeImageLength - PublicData.paddingLenght) / 2;

    /**
     * 占位的小图
     */
    private int[] abandentSmallImageViewId = new int[]{3, 4, 6, 7, 9, 10,
        13, 14, 19, 20, 22, 23, 25, 26, 29, 30, 32, 33, 34, 35, 40, 41, 44, 45, 48, 49, 50,
        51, 56, 57, 60, 61};
    /**
     * Boxed copy of the skipped ids, filled in onCreate so initView can test membership with
     * contains(). Each id is column * 16 + row in a 4-by-16 small-tile grid, and the 32 entries
     * leave exactly 32 small tiles. The skipped cells come in 2-by-2 blocks, each the space one
     * large tile covers.
     */
    private ArrayList abandentSmallImageViewIdList;

    /**
     * Parent of every tile; it is hidden while the loading overlay covers the screen.
     */
    private AbsoluteLayout rootView;

    /**
     * Small tiles in creation order, column by column and top to bottom. Indices 0 and 1 are the
     * first two cells of column 0, and 8 and 9 the first two of column 1, so together they form
     * the top-left 2-by-2 block.
     */
    private ArrayList<SpriteImageView> smallImageViewList;

    /**
     * Large tiles in creation order: the left column at grid rows 3, 6, 9 and 13, then the right
     * column at rows 0, 2, 8 and 12.
     */
    private ArrayList<SpriteImageView> largeImageViewList;

    private ScrollView mScrollView;

    /**
     * Parent into which the full-screen loading and reload overlays are added and from which they
     * are removed.
     */
    private AbsoluteLayout absLayout;

    /**
     * Reset in onCreateView and set at the end of initView, so onStart builds the tiles once per
     * inflated view rather than on every restart.
     */
    private boolean hasStarted = false;

    private FileSLUtils fileSLUtils;
    private View loadingLayout;
    private View reloadLayout;
    private ArrayList<IndexItemInfo> data;
    private SearchView searchView;
    private View.OnClickListener mClickListener;

    /**
     * Offset added to every tile's y so the first row starts below the action bar; it is also the
     * scroll distance past which an upward drag may hide the bar.
     */
    private int actionbarHeight;
    private int mDistenceY = 0;
    /**
     * Y of the last down event or accepted move, written by the scroll view listener and by every
     * data tile's touch listener.
     */
    private int mPosY = 0;
    /**
     * Small-tile indices 0, 1, 8 and 9 that keep their fixed buttons; showImages skips them
     * without consuming a list item.
     */
    private ArrayList fixedTop4SmallImageViewList;
    /**
     * Used as the title link, the target link, the site address and part of the text when sharing.
     */
    private String shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.torvirex.mw_hongbei";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The id list and the shared click listener are built here, before any view exists,
        // because initView and showImages both rely on them.
        super.onCreate(savedInstanceState);

        abandentSmallImageViewIdList = new ArrayList();
        for (int i = 0; i < abandentSmallImageViewId.length; i++) {
            abandentSmallImageViewIdList.add(abandentSmallImageViewId[i]);
        }

        // Shared by all data tiles; the item stored as each tile's tag picks the screen. "recipe"
        // opens recipe detail with objid as req_id, "collect" opens the recipe list in collection
        // mode with objid and title, and "url" opens the web screen with objid as the address.
        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation runs before the tag is checked, so a tap gives feedback even when
                // no screen opens.
                btnAnimation(v);
                IndexItemInfo item = (IndexItemInfo) v.getTag();
                if (item != null) {
                    if (item.objtype.equals("recipe")) {
                        Intent intent = new Intent(getActivity(), RecipeDetailActivity.class);
                        intent.putExtra("req_id", item.objid);
                        startActivity(intent);
                    } else if (item.objtype.equals("collect")) {
                        Intent intent = new Intent(getActivity(), RecipeListActivity.class);
                        intent.putExtra("category", SpecialTopicsActivity.COLLECT);
                        intent.putExtra("req_id", item.objid);
                        intent.putExtra("display_name", item.title);
                        startActivity(intent);
                    } else if (item.objtype.equals("shicai")) {

                    } else if (item.objtype.equals("url")) {
                        Intent intent = new Intent(getActivity(), WebsiteActivity.class);
                        intent.putExtra("url", item.objid);
                        intent.putExtra("website_name", item.title);
                        startActivity(intent);
                    } else if (item.objtype.equals("gou")) {
                    }
                }

            }
        };
    }

    private void btnAnimation(View v) {
        // Press feedback: shrinks the view to 96% around its centre over 50 ms. No fill-after is
        // set, so it returns to full size when done.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.96f, 1.0f, 0.96f, ScaleAnimation.RELATIVE_TO_SELF,
            0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(50);
        v.startAnimation(scaleAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        hasStarted = false;
        return inflater.inflate(R.layout.fragment_index, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!hasStarted) {
        // Takes the bar's current height first, then replaces it with the theme's actionBarSize in
        // pixels whenever that attribute resolves.
        actionbarHeight = getActivity().getActionBar().getHeight();
        final TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getActivity().getResources().getDisplayMetrics());
        }
            absLayout = (AbsoluteLayout) getActivity().findViewById(R.id.index_frame_view);
            rootView = (AbsoluteLayout) getActivity().findViewById(R.id.index_root_view);

            mScrollView = (ScrollView) getActivity().findViewById(R.id.index_scroll_view);
            // Compares each move with the stored baseline to toggle the action bar. It returns
            // false, so the scroll view still scrolls normally.
            mScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mPosY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            boolean isShowing = getActivity().getActionBar().isShowing();
                            mDistenceY = (int) event.getY() - mPosY;
                            // A jump of over 200 pixels from the baseline only resets the baseline
                            // and does not toggle the bar.
                            if (Math.abs(mDistenceY) > 200) {
                                mPosY = (int) event.getY();
                            } else {
                                // A finger moving down, toward the top of the content, shows the
                                // bar. For example, a baseline of 500 and a move at 530 give 30,
                                // so the bar appears.
                                if (mDistenceY >= 0) {
                                    //如果actionBar是隐藏的就显示actionBar
                                    if (!isShowing) {
                                        getActivity().getActionBar().show();
                                    }
                                    mPosY = (int) event.getY();
                                } else if(mDistenceY < 0){
                                    // Hides the bar only once the content has scrolled past the
                                    // bar's height. For example, a move from 500 to 470 with
                                    // scrollY 40 and a bar height of 112 leaves the bar shown.
                                    if (isShowing) {
                                        if(mScrollView.getScrollY() > actionbarHeight){
                                            getActivity().getActionBar().hide();
                                        }
                                    }
                                    // Each accepted move becomes the new baseline, so the distance
                                    // is measured step by step rather than from the first touch.
                                    mPosY = (int) event.getY();
                                }
                            }
                            break;
                    }
                    return false;
                }
            });

            // These lists must exist before initView fills them and before initData reads tiles 0,
            // 1, 8 and 9.
            smallImageViewList = new ArrayList<>();
            largeImageViewList = new ArrayList<>();
            data = new ArrayList<IndexItemInfo>();
            fileSLUtils = new FileSLUtils(getActivity());
            initView();
            initData();
        }
    }

    /**
     * Wires the fixed tiles, then chooses between the cached list and a download. The reload
     * overlay calls it again, which reassigns the same listeners and rebuilds the fixed-index
     * list.
     */
    private void initData() {
        smallImageViewList.get(0).setImageResource(R.drawable.personal);
        smallImageViewList.get(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAnimation(v);
                Intent intent = new Intent(getActivity(), LoginActivty.class);
                startActivity(intent);
            }
        });

        smallImageViewList.get(1).setImageResource(R.drawable.start);
        smallImageViewList.get(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAnimation(v);
                // The favorites tile needs a non-empty session id; without one the user goes to
                // login. With a session but no saved favorites, only a toast appears.
                if (PublicData.sid == null || PublicData.sid.equals("")) {
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), LoginActivty.class);
                    startActivity(intent);
                } else {
                    if (PublicData.collectItemInfos == null || PublicData.collectItemInfos.size() == 0) {
                        Toast.makeText(getActivity(), "你还没有收藏任何配方", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), PersonalCollectActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        smallImageViewList.get(8).setImageResource(R.drawable.collect);
        smallImageViewList.get(8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAnimation(v);
                Intent intent = new Intent(getActivity(), SpecialTopicsActivity.class);
                startActivity(intent);
            }
        });
        smallImageViewList.get(9).setImageResource(R.drawable.share_img);
        smallImageViewList.get(9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnAnimation(v);
                showShare();
            }
        });

        //添加固定图片的位置列表
        fixedTop4SmallImageViewList = new ArrayList();
        fixedTop4SmallImageViewList.add(0);
        fixedTop4SmallImageViewList.add(1);
        fixedTop4SmallImageViewList.add(8);
        fixedTop4SmallImageViewList.add(9);

        // Cached response text and the day it was saved, both written in onSuccess.
        String record = fileSLUtils.load(FileSLUtils.Index_JSON_TAG);

        String recordDate = fileSLUtils.load(FileSLUtils.Last_Update_Index_TAG);
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Downloads when nothing is cached, when the cache is blank (as after a parse failure), or
        // when its yyyy-MM-dd day differs from today's. After a successful download, the list is
        // therefore fetched at most once per day.
        if (record == null || record.trim().equals("") || !recordDate.equals(currentDate)) {
            // Full-screen overlay at (0, 0) that covers the hidden tile container until showImages
            // removes it.
            loadingLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_loading, null);
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(PublicData.getScreenWidth(), PublicData.getScreenHeight(), 0, 0);
            loadingLayout.setLayoutParams(params);
            absLayout.addView(loadingLayout);
            rootView.setVisibility(View.GONE);

            PublicData.asyncHttpClient.get(PublicData.IndexURL, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    String responceStr = "";
                    try {
                        responceStr = new String(bytes, "utf8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The text and today's date are saved before parsing, so a bad response is
                    // cached too. showImages then blanks the cached text on failure, so the next
                    // call downloads again.
                    fileSLUtils.save(FileSLUtils.Index_JSON_TAG, responceStr);
                    fileSLUtils.save(FileSLUtils.Last_Update_Index_TAG, "" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    // A screen closed meanwhile shows nothing; its next start uses the saved list.
                    if (getActivity() != null) {
                        showImages(responceStr);
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // A failure arriving after the fragment has left its activity is ignored.
                    if (getActivity() == null) {
                        return;
                    }
                    if (loadingLayout != null) {
                        absLayout.removeView(loadingLayout);
                    }
                    // Swaps the loading overlay for a reload overlay. A tap on it removes it and
                    // reruns initData, which shows a new loading overlay and repeats the request.
                    reloadLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_reload, null);
                    reloadLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (reloadLayout != null) {
                                absLayout.removeView(reloadLayout);
                            }
                            initData();
                        }
                    });
                    AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(PublicData.getScreenWidth(), PublicData.getScreenHeight(), 0, 0);
                    reloadLayout.setLayoutParams(params);
                    absLayout.addView(reloadLayout);
                }
            });
        } else {
            showImages(record);
        }
    }

    /**
     * Parses the response, refills data and assigns items to tiles. Any exception here, from bad
     * JSON, a missing key or a cast, ends in the reload overlay below.
     */
    private void showImages(String content) {
        try {
            JSONTokener jsonParser = new JSONTokener(content);
            JSONObject dict = (JSONObject) jsonParser.nextValue();

            // A missing error_code throws and lands in the catch; a negative code leaves the
            // screen unchanged.
            int error_code = dict.getInt("error_code");
            if (error_code >= 0) {
                // A retry parses a new list, so the items of the last attempt go first.
                data.clear();
                JSONArray ja = dict.optJSONArray("list");
                if (ja != null && ja.length() > 0) {
                    IndexItemInfo o;
                    for (int i = 0; i < ja.length(); i++) {
                        // Each entry goes to IndexItemInfo.parserData as text. Entries it rejects
                        // with null are dropped, so later items move up to fill their slots.
                        String s = "" + ja.opt(i);
                        o = IndexItemInfo.parserData(s);
                        if (o != null) {
                            data.add(o);
                        }
                    }
                }

                // loadingLayout is set only on the download path; for a cached list the container
                // was never hidden.
                if (loadingLayout != null) {
                    absLayout.removeView(loadingLayout);
                    rootView.setVisibility(View.VISIBLE);
                }
                getActivity().getActionBar().show();
                // cIndex advances only when a tile is filled. Slots 0 and 1 are fixed, so slot 2
                // gets data[0]; slots 8 and 9 are skipped, so slot 10 gets data[6]. Slot 32, the
                // first large tile, gets data[28], and slot 39 gets data[35].
                int cIndex = 0;
                for (int i = 0; i < smallImageViewList.size() + largeImageViewList.size(); i++) {
                    IndexItemInfo o = data.get(cIndex);
                    // Slots 0–31 follow smallImageViewList order, and slots 32–39 map to
                    // largeImageViewList at index i - 32.
                    if (i < 32) {
                        if (fixedTop4SmallImageViewList.contains(i)) {
                            continue;
                        }
                        final SpriteImageView imageView = smallImageViewList.get(i);
                        imageView.setImageUrl(o.cover);
                        imageView.setTag(o);
                        imageView.setOnClickListener(mClickListener);
                        // Records the press start in the shared mPosY that the scroll view's move
                        // handling compares against. It returns false so the click still fires.
                        imageView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    mPosY = (int) event.getY();
                                }
                                return false;
                            }
                        });
                        cIndex++;
                    } else {
                        int largeImageIndex = i - 32;
                        final SpriteImageView imageView = largeImageViewList.get(largeImageIndex);
                        imageView.setImageUrl(o.cover);
                        imageView.setTag(o);
                        imageView.setOnClickListener(mClickListener);
                        imageView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    mPosY = (int) event.getY();
                                }
                                return false;
                            }
                        });
                        cIndex++;
                    }

                }
            }
        } catch (Exception e1) {
            // Blanks the cached text so the next initData downloads instead of reparsing the same
            // content.
            fileSLUtils.save(FileSLUtils.Index_JSON_TAG, "");
            if (loadingLayout != null) {
                absLayout.removeView(loadingLayout);
            }
            // Reload overlay as on network failure; a tap removes it and reruns initData.
            reloadLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_reload, null);
            reloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reloadLayout != null) {
                        absLayout.removeView(reloadLayout);
                    }
                    initData();
                }
            });
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(PublicData.getScreenWidth(), PublicData.getScreenHeight(), 0, 0);
            reloadLayout.setLayoutParams(params);
            absLayout.addView(reloadLayout);
        }
    }

    /**
     * Places all tiles by absolute coordinates. For example, with a width of 720 and padding of
     * 10, a large side is (720 - 30) / 2 = 345 and a small side is (345 - 10) / 2 = 167. Two small
     * tiles plus one gap then span about one large tile.
     */
    private void initView() {
        //当前图片的x坐标
        int currentX = PublicData.paddingLenght;

        // Column j sits at x = padding + j * (small + padding); with the numbers above that is 10,
        // 187, 364 and 541. Each column's y starts one step above the top, so the first increment
        // puts row 0 at actionbarHeight + padding.
        for (int j = 0; j < 4; j++) {

            //当前图片的y坐标
            int currentY = -smallImageLength + actionbarHeight;
            for (int i = 0; i < 16; i++) {

                int viewId = j * 16 + i;
                // y advances before the skip test, so skipped cells still take up their row space.
                currentY = currentY + smallImageLength + PublicData.paddingLenght;
                if (abandentSmallImageViewIdList.contains(viewId)) {
                    continue;
                }

                SpriteImageView smallImageView = new SpriteImageView(getActivity());
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(smallImageLength, smallImageLength, currentX, currentY);
                smallImageView.setLayoutParams(params);
                rootView.addView(smallImageView);
                smallImageViewList.add(smallImageView);
            }

            currentX = currentX + smallImageLength + PublicData.paddingLenght;
        }

        // This equals row 3's y, where ids 3, 4, 19 and 20 are skipped. Each later step adds small
        // + 2 * padding + large, about three rows, which reaches rows 6 and 9.
        int currentY = 3 * smallImageLength + 4 * PublicData.paddingLenght + actionbarHeight;
        for (int i = 0; i < 3; i++) {
            SpriteImageView largeImageView = new SpriteImageView(getActivity());
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(largeImageLength, largeImageLength, PublicData.paddingLenght, currentY);
            largeImageView.setLayoutParams(params);
            rootView.addView(largeImageView);
            largeImageViewList.add(largeImageView);
            if (i != 2) {
                currentY = currentY + smallImageLength + 2 * PublicData.paddingLenght + largeImageLength;
            }
        }
        // Starting from row 9, large + 2 * small + 3 * padding is about four rows, which places
        // the last left large tile at row 13.
        currentY = currentY + largeImageLength + 2 * smallImageLength + 3 * PublicData.paddingLenght;
        SpriteImageView largeImageView1 = new SpriteImageView(getActivity());
        AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(largeImageLength, largeImageLength, PublicData.paddingLenght, currentY);
        largeImageView1.setLayoutParams(params1);
        rootView.addView(largeImageView1);
        largeImageViewList.add(largeImageView1);

        // x of column 2; the right large tiles span columns 2 and 3, at row 0 and then row 2, one
        // large height plus a gap apart.
        currentX = 3 * PublicData.paddingLenght + 2 * smallImageLength;
        currentY = PublicData.paddingLenght + actionbarHeight;
        for (int i = 0; i < 2; i++) {
            SpriteImageView largeImageView = new SpriteImageView(getActivity());
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(largeImageLength, largeImageLength, currentX, currentY);
            largeImageView.setLayoutParams(params);
            rootView.addView(largeImageView);
            largeImageViewList.add(largeImageView);
            currentY = currentY + largeImageLength + PublicData.paddingLenght;
        }

        // After the loop, y sits at row 4. Four more rows reach row 8, and the next step of large
        // + padding + two rows reaches row 12.
        currentY += (smallImageLength + PublicData.paddingLenght) * 4;
        for (int i = 0; i < 2; i++) {
            SpriteImageView largeImageView = new SpriteImageView(getActivity());
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(largeImageLength, largeImageLength, currentX, currentY);
            largeImageView.setLayoutParams(params);
            rootView.addView(largeImageView);
            largeImageViewList.add(largeImageView);
            currentY = currentY + largeImageLength + PublicData.paddingLenght + 2 * (smallImageLength + PublicData.paddingLenght);
        }

        // Marks setup as done, so onStart skips it until onCreateView inflates a new view.
        hasStarted = true;
    }

    private void showShare() {
        // Initializes ShareSDK on each tap of the share tile, then opens its one-key share panel
        // with the app's title, link, text, comment and site name.
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        // 标题
        oks.setTitle(getString(R.string.share));
        // 标题的网络链接
        oks.setTitleUrl(shareUrl);
        // 分享文本
        oks.setText("学烘焙，爱烘焙，尽在美味烘焙" + shareUrl);
        // 图片的本地路径
        oks.setImagePath("");
        // 分享链接
        oks.setUrl(shareUrl);
        // 对这条分享的评论
        oks.setComment("这个烘焙app不错哦^-^");
        // 分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // 分享此内容的网站地址
        oks.setSiteUrl(shareUrl);
        // 启动分享GUI
        oks.show(getActivity());

    }
}
