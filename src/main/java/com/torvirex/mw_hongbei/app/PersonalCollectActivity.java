/*
 * Shows the shared list of saved recipes from PublicData through a list adapter. When an activity
 * it started comes back, it reloads that list, or closes itself once the list is empty.
 */
package com.torvirex.mw_hongbei.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.torvirex.mw_hongbei.BaseActivity;
import com.torvirex.mw_hongbei.PublicData;
import com.torvirex.mw_hongbei.R;
import com.torvirex.mw_hongbei.listAdapter.PersonalCollectListAdapter;

/**
 * 我的收藏
 */
public class PersonalCollectActivity extends BaseActivity{
	private ListView listView;
	private PersonalCollectListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_collect);
		getActionBar().setTitle("我的收藏");
		
		listView = (ListView) findViewById(R.id.personal_collect_listview);
		adapter = new PersonalCollectListAdapter(this);
		adapter.setData(PublicData.collectItemInfos);
		listView.setAdapter(adapter);
	}

	/**
	 * 返回时刷新收藏列表，收藏已清空则关闭页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The shared list is read again because it is owned by PublicData; when its size is zero
		// the page shows a toast and closes, since there is nothing left to list.
		if (PublicData.collectItemInfos.size() > 0) {
			adapter.setData(PublicData.collectItemInfos);
			adapter.notifyDataSetChanged();
		}else{
			Toast.makeText(this, "已清空所有收藏配方", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
