/*
 * Shows a list of six categories, each with a picture and name. Tapping one opens a popup that
 * loads and lists that category's recipes from its URL. The category pictures are decoded once,
 * scaled down, and kept in an LruCache keyed by drawable resource id. onCreate fills the cache,
 * and getView reads from it, decoding again only if an entry was evicted. One popup and its inner
 * list are built on the first tap and reused afterwards; each tap sends a new request whose
 * response replaces the inner list's adapter.
 */
package com.torvirex.mw_hongbei.app;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvirex.mw_hongbei.BaseFragment;
import com.torvirex.mw_hongbei.PublicData;
import com.torvirex.mw_hongbei.R;
import com.torvirex.mw_hongbei.domain.CategoryItem;
import com.torvirex.mw_hongbei.domain.IndexItemInfo;
import com.torvirex.mw_hongbei.listAdapter.CategoryListItemAdapter;
import com.torvirex.mw_hongbei.util.HandleOOMUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CategoryFragment extends BaseFragment {
    private ListView listView;
    private View rootView;
    /**
     * The fixed category entries built in onCreate; the adapter holds this same list.
     */
    private ArrayList<CategoryItem> data;
    /**
     * Created on the first row tap and reused for every later tap.
     */
    private PopupWindow mPopupWindow;
    /**
     * Keyed by drawable resource id, with sizes counted in KB.
     */
    private LruCache<Integer,Bitmap> mMemoryCache;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = new ArrayList<CategoryItem>();
        // Each entry pairs a drawable id, the recipe list URL for that category (differing only in
        // its _c value) and the display name.
        data.add(new CategoryItem(R.drawable.bd, PublicData.API_URL + "/client/index/?type=hot&_c=com.torvirex.mw_hongbei_others", "小甜点"));
        data.add(new CategoryItem(R.drawable.bg, PublicData.API_URL + "/client/index/?type=hot&_c=com.torvirex.mw_hongbei_binggan", "饼干"));
        data.add(new CategoryItem(R.drawable.dg, PublicData.API_URL + "/client/index/?type=hot&_c=com.torvirex.mw_hongbei_dangao", "蛋糕"));
        data.add(new CategoryItem(R.drawable.kxc, PublicData.API_URL + "/client/index/?type=hot&_c=com.torvirex.mw_hongbei_kaoxiang", "烤菜"));
        data.add(new CategoryItem(R.drawable.mb, PublicData.API_URL + "/client/index/?type=hot&_c=com.torvirex.mw_hongbei_mianbao", "面包"));
        data.add(new CategoryItem(R.drawable.zshb, PublicData.API_URL + "/client/index/?type=hot&_c=com.torvirex.mw_hongbei_zhongshi", "中式"));
        // The cache is built only if missing, so one kept across onCreate calls is reused;
        // clearCache nulls it so the next onCreate makes a new one.
        if(mMemoryCache==null) {
            // Capacity is one eighth of the heap limit in KB, for example 8192 KB for a 64 MB
            // heap.
            mMemoryCache = new LruCache<Integer, Bitmap>(PublicData.MAXMEMONRY / 8) {
                // Measures each bitmap in KB from row bytes times height: a 400x300 ARGB_8888
                // bitmap has 1600 row bytes, so 1600*300/1024 = 468.
                @Override
                protected int sizeOf(Integer key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }

                // No cleanup on eviction; evicted bitmaps are left for garbage collection rather
                // than recycled.
                @Override
                protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) {
                }
            };
        }
        // Preloads every category picture, decoding through HandleOOMUtils.compressBitmap with
        // argument 2 only when the cache lacks it.
        for(int i=0;i<data.size();i++){
            int id=data.get(i).categoryImg;
            Bitmap bm = getBitmapFromMemCache(id);
            if(bm==null){
                bm = HandleOOMUtils.compressBitmap(getResources(),id,2);
                addBitmapToMemoryCache(id,bm);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A retained rootView may still be attached to the old container, and a view can have only
        // one parent, so it is detached before being returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Inflation and adapter setup happen once; later calls return the same view tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_category, container, false);
            listView = (ListView) rootView.findViewById(R.id.category_listview);
            MyListViewAdapter adapter = new MyListViewAdapter();
            adapter.setData(data);
            listView.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so the bar is hidden again whenever the fragment comes back
        // into view.
        getActivity().getActionBar().hide();
    }
    /**
     * Evicts all bitmaps and drops the cache; onCreate builds a new one the next time it runs.
     */
    public void clearCache(){
        if(mMemoryCache!=null){
            if(mMemoryCache.size()>0)
            mMemoryCache.evictAll();
            mMemoryCache=null;
        }
    }
    /**
     * Its ProgressBar, inner ListView and listData belong to the single shared popup, so every
     * row's click writes into the same objects.
     */
    private class MyListViewAdapter extends BaseAdapter {
        private ArrayList<CategoryItem> data = new ArrayList<>();
        private ProgressBar mProgressBar = null;
        private ArrayList<IndexItemInfo> listData = new ArrayList<>();
        private ListView categoryItemListView = null;

        /**
         * Keeps the caller's list reference, not a copy, so the adapter shows the fragment's
         * category entries.
         */
        public void setData(final ArrayList<CategoryItem> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder pattern: views are looked up once per inflated row and reused when the list
            // recycles that row.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.category_item_layout, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.category_item_img);
                holder.textView = (TextView) convertView.findViewById(R.id.category_item_name);
                // Alpha 120 of 255 makes the name label's background about half transparent.
                holder.textView.getBackground().setAlpha(120);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The click listener below captures item, so each tap requests the URL of the row it
            // was bound for.
            final CategoryItem item = data.get(position);
            int id = data.get(position).categoryImg;
            // Reads the picture from the cache, and decodes and caches it again if it was evicted.
            Bitmap bm = getBitmapFromMemCache(id);
            if (bm == null) {
                bm = HandleOOMUtils.compressBitmap(getResources(), id, 2);
                addBitmapToMemoryCache(id, bm);
            }
            holder.imageView.setImageBitmap(bm);

            holder.textView.setText(data.get(position).categoryName);
            // The listener is replaced on each bind, so a recycled row always points at its
            // current category.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The press animation plays first; then the popup is shown, and only after
                    // that is the data request sent.
                    btnAnimation(v);
                    // The popup, its inner list and its progress bar are created only on the first
                    // tap of any row.
                    if (mPopupWindow == null) {
                        View popMenu = LayoutInflater.from(getActivity()).inflate(R.layout.popmenu_category_layout, null);
                        categoryItemListView = (ListView) popMenu.findViewById(R.id.category_item_list);
                        mProgressBar = (ProgressBar) popMenu.findViewById(R.id.progressBar2);
                        popMenu.setBackgroundColor(Color.WHITE);
                        popMenu.getBackground().setAlpha(120);

                        // The popup is 70% of the stored screen width and 80% of its height, for
                        // example 756 by 1536 px on a 1080 by 1920 screen; the last argument makes
                        // it focusable.
                        mPopupWindow = new PopupWindow(popMenu,
                                (int) (PublicData.getScreenWidth() * 0.7), (int) (PublicData.getScreenHeight() * 0.8), true);
                        // A non-null background lets the popup be dismissed by touches outside it
                        // on older platform versions.
                        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                    }
                    // Centered over the fragment's root view and shifted 70 px up.
                    mPopupWindow.showAtLocation(
                            rootView,
                            Gravity.CENTER, 0, -70);
                    //动态获取data
                    String url = item.categoryUrl;
                    PublicData.asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                // Each response starts from a new list, so the results of an
                                // earlier category are not mixed in.
                                if (listData != null) {
                                    listData = new ArrayList<IndexItemInfo>();
                                }
                                String responceStr = new String(bytes, "utf8");
                                JSONTokener jsonParser = new JSONTokener(responceStr);
                                JSONObject dict = (JSONObject) jsonParser.nextValue();
                                int error_code = dict.getInt("error_code");
                                // A negative error_code skips the update and leaves the popup with
                                // its previous content; a missing error_code throws and goes to
                                // the catch.
                                if (error_code >= 0) {
                                    JSONArray ja = dict.optJSONArray("list");
                                    if (ja != null && ja.length() > 0) {
                                        for (int k = 0; k < ja.length(); k++) {
                                            // Each element is converted back to JSON text for
                                            // IndexItemInfo.parserData, and elements it returns
                                            // null for are skipped.
                                            String s = "" + ja.opt(k);
                                            IndexItemInfo o = IndexItemInfo.parserData(s);
                                            if (o != null) {
                                                listData.add(o);
                                            }
                                        }
                                    }
                                    // The progress bar is only hidden here, once a successful
                                    // response has been parsed.
                                    mProgressBar.setVisibility(View.GONE);

                                    //set adapter
                                    CategoryListItemAdapter listItemAdapter = new CategoryListItemAdapter(getActivity());
                                    // A new adapter for each response replaces whatever the shared
                                    // inner list showed for the previous category.
                                    listItemAdapter.setData(listData);
                                    categoryItemListView.setAdapter(listItemAdapter);
                                }

                            } catch (Exception e) {
                                // Any parse error closes the popup and shows the same toast as
                                // onFailure.
                                e.printStackTrace();
                                mPopupWindow.dismiss();
                                // The response may arrive after the fragment is detached, when
                                // getActivity returns null, so the toast is skipped in that case.
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), "你的网络好像被吃了哟", Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            // A failed request closes the popup that was already shown for this
                            // tap.
                            mPopupWindow.dismiss();
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "你的网络好像被吃了哟", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            return convertView;

        }
    }

    /**
     * Shrinks the view to 96% around its center over 50 ms; with no fill-after set, it returns to
     * full size when done.
     */
    private void btnAnimation(View v) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.96f, 1f,
                0.96f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(50);
        v.startAnimation(scaleAnimation);
    }

    /**
     * Holds a row's image and name views in the row's tag.
     */
    class ViewHolder {
        ImageView imageView;
        TextView textView;
    }

    //    cache
    public synchronized void addBitmapToMemoryCache(Integer key, Bitmap bitmap) {
        // Adds only when the key is absent, so an existing bitmap is never replaced, and null keys
        // or bitmaps are ignored; all three cache methods synchronize on the fragment.
        if (mMemoryCache.get(key) == null) {
            if (key != null && bitmap != null)
                mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Returns the cached bitmap, or null on a miss.
     */
    public synchronized Bitmap getBitmapFromMemCache(Integer key) {
        Bitmap bm = mMemoryCache.get(key);
        if (key == null)
            bm = null;
        return bm;
    }

    /**
     * The removed bitmap is recycled, so no view may still be displaying it; null keys and a
     * cleared cache are ignored.
     */
    public synchronized void removeImageCache(Integer key) {
        if (key != null) {
            if (mMemoryCache != null) {
                Bitmap bm = mMemoryCache.remove(key);
                if (bm != null)
                    bm.recycle();
            }
        }
    }

}
