/*
 * Hosts the main screen: three fragment tabs built from TabItem entries, a search box in the menu,
 * and a back button that must be pressed twice to exit. onCreate runs the update check, sets the
 * layout, hides the action bar, builds the tabs, and then tries a silent login. That login uses
 * the credentials saved by the account screen and fills PublicData's session fields the same way
 * that screen does. A failed silent login only shows a toast. Analytics are told about each resume
 * and pause.
 */
package com.torvirex.mw_hongbei.app;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torvirex.mw_hongbei.PublicData;
import com.torvirex.mw_hongbei.R;
import com.torvirex.mw_hongbei.domain.TabItem;
import com.torvirex.mw_hongbei.util.FileSLUtils;
import com.torvirex.mw_hongbei.util.HttpUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 首页
 */
public class MainTabActivity extends FragmentActivity {

	private FragmentTabHost mTabHost;
	private ArrayList<TabItem> tabList = new ArrayList<TabItem>();
	private LayoutInflater mInflater;
	/**
	 * Becomes true for 1.5 seconds after a first back press; a second press in that window exits.
	 */
	private boolean canOut = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UmengUpdateAgent.update(this);
		setContentView(R.layout.activity_main_tab);
		getActionBar().hide();
		initView();
		checkLogin();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_index, menu);
        final MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // Takes its searchable configuration from RecipeListActivity, so submitted queries go to
        // that activity and not to this one.
        ComponentName cn = new ComponentName(this,RecipeListActivity.class.getName());  
  		searchView.setSearchableInfo(searchManager.getSearchableInfo(cn));
          searchView.setIconifiedByDefault(true);
          searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
          	
          	@Override
          	public void onFocusChange(View v, boolean hasFocus) {
          		// When the box loses focus it collapses and clears its text without submitting it,
          		// so the next open starts empty.
          		if (!hasFocus) {
          			searchMenuItem.collapseActionView();
                   searchView.setQuery("", false);
              }
          	}
          });
        return true;
    }
	
	private void initView(){
		mInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		tabList.add(new TabItem("首页", IndexFragment.class, R.drawable.home));
		tabList.add(new TabItem("分类", CategoryFragment.class, R.drawable.category));
		tabList.add(new TabItem("社区", WeishequFragment.class, R.drawable.weishequ));
		// The index i matches each tab's child view, because tabs are added in list order; each
		// child gets the shared tab color and is made unfocusable.
		for (int i = 0; i < tabList.size(); i++) {
			TabItem tabItem = tabList.get(i);
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabItem.getTabTitle()).setIndicator(getTabItemView(tabItem.getTabTitle(), tabItem.getTabImg()));
			mTabHost.addTab(tabSpec, tabItem.getTabClass(), null);
			mTabHost.getTabWidget().getChildTabViewAt(i).setBackgroundColor(PublicData.getTabColor());
			mTabHost.getTabWidget().getChildTabViewAt(i).setFocusable(false);
		}
		// A null drawable removes the dividers between the tab views.
		mTabHost.getTabWidget().setDividerDrawable(null);
	}
	
	/**
	 * 添加tab item view
	 * @param tabTitle
	 * @param tabImg
	 * @return
	 */
	private View getTabItemView(String tabTitle, int tabImg) {
		// 30 dip is converted with PublicData.dip2px and used for both width and height, giving a
		// square icon of the same size on any screen density.
		int imgDip = 30; // 图片大小30
		View view = mInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.tab_item_img);
		imageView.setImageResource(tabImg);
		imageView.getLayoutParams().width = PublicData.dip2px(imgDip);
		imageView.getLayoutParams().height = PublicData.dip2px(imgDip);
		TextView textView = (TextView) view.findViewById(R.id.tab_item_title);
		textView.setText(tabTitle);
		return view;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// 1.5秒内再次按返回键才退出
		if (!canOut) {
			Toast.makeText(MainTabActivity.this, "再次点击返回退出美味烘焙", Toast.LENGTH_SHORT).show();
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					canOut = false;
					timer.cancel();
				}
			}, 1500);
			canOut = true;
		}else {
			// The shared session is cleared before leaving, so it is not kept in PublicData.
			PublicData.clearUserInfo();
			super.onBackPressed();
		}
	}
	/**
	 * 自动登录
	 */
	private void checkLogin(){
		FileSLUtils fileSLUtils = new FileSLUtils(this);
		String uid = fileSLUtils.load(FileSLUtils.UID_TAG);
		String pwd = fileSLUtils.load(FileSLUtils.PWD_TAG);
		// Runs only when both stored values are non-blank, which happens only if "auto login" was
		// ticked at the last successful login.
		if (uid != null && pwd != null && !uid.trim().equals("") && !pwd.trim().equals("")) {
			// 自动登录
			Map<String, String> source = new HashMap<String, String>();
			source.put("email", uid);
			source.put("password", pwd);
			RequestParams params = new RequestParams(source);
			PublicData.asyncHttpClient.post(PublicData.LOGIN_URL + HttpUtils.commonParams(getApplicationContext()), params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int i, Header[] headers, byte[] binaryData) {
					try
			        {
			            String responceStr = new String(binaryData, "utf8");
			            JSONTokener jsonParser = new JSONTokener(responceStr);
			            JSONObject dict  = (JSONObject) jsonParser.nextValue();
			            // Failures give only a toast; the stored credentials are kept, so the next
			            // launch tries again.
			            if (dict.getInt("error_code") != 1) {
			            	Toast.makeText(MainTabActivity.this, "自动登录失败，请重新登录", Toast.LENGTH_SHORT).show();
						}else{
							String sid = dict.getString("sid");
							String username = dict.getString("name");
							// This shadows the outer uid and holds the email from the response,
							// which is stored as PublicData.uid just as the account screen does.
							String uid = dict.getString("email");
							int id = dict.getInt("id");
							if (sid == null || sid.equals("")){
								Toast.makeText(MainTabActivity.this, "自动登录失败，请重新登录", Toast.LENGTH_SHORT).show();
							}else{
								// 保存登录信息
								PublicData.sid = sid;
								PublicData.username = username;
								PublicData.uid = uid;
								PublicData.id = id;
								Toast.makeText(MainTabActivity.this, "欢迎回来," + username, Toast.LENGTH_SHORT).show();
								// 拉取收藏数据
								PublicData.getCollectItemInfos(id);
							}
						}
			        }catch (Exception e) {
			        	e.printStackTrace();
			        	Toast.makeText(MainTabActivity.this, "自动登录失败，请重新登录", Toast.LENGTH_SHORT).show();
			        }
				}
				
				@Override
				public void onFailure(int i, Header[] headers, byte[] binaryData, Throwable error) {
					Toast.makeText(MainTabActivity.this, "自动登录失败，请重新登录", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
