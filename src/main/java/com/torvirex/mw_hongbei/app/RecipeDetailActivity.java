/*
 * Shows one recipe fetched by the req_id extra. onCreate binds the views and hides the favourite
 * button, loadData asks /recipe/view/, and on an error_code of 1 showDetail fills the cover, text,
 * ingredient groups and steps. The favourite button then appears, labelled from
 * PublicData.checkCollected. Tapping it without a sid sends the user to login; with one it posts
 * to /fav/add/ or /fav/del/ and, on success, updates PublicData.collectItemInfos so later checks
 * on any screen agree. Network failures and answers that don't parse both end in a toast.
 */
package com.torvirex.mw_hongbei.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torvirex.mw_hongbei.BaseActivity;
import com.torvirex.mw_hongbei.PublicData;
import com.torvirex.mw_hongbei.R;
import com.torvirex.mw_hongbei.domain.PersonalCollectItemInfo;
import com.torvirex.mw_hongbei.domain.RecipeDetailInfo;
import com.torvirex.mw_hongbei.image.SpriteImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 配方详情: 封面、简介、主料配料辅料、步骤、小贴士, 登录后可收藏或取消收藏
 */
public class RecipeDetailActivity extends BaseActivity {
	private SpriteImageView coverView;
	private TextView titleView;
	private TextView descriptionView;
	private LinearLayout ingredientsLayout;
	private LinearLayout stepsLayout;
	private TextView tipsView;
	private TextView collectBtn;
	/**
	 * Recipe id from the intent, put into the query string as it is; a missing extra becomes the
	 * text null in the URL.
	 */
	private String reqId;
	/**
	 * Parsed answer; it stays null until a load succeeds, and showDetail, refreshCollectBtn and
	 * collect all read it.
	 */
	private RecipeDetailInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipe_detail);
		getActionBar().setTitle("配方详情");
		reqId = getIntent().getStringExtra("req_id");

		coverView = (SpriteImageView) findViewById(R.id.recipe_detail_cover);
		titleView = (TextView) findViewById(R.id.recipe_detail_title);
		descriptionView = (TextView) findViewById(R.id.recipe_detail_description);
		ingredientsLayout = (LinearLayout) findViewById(R.id.recipe_detail_ingredients);
		stepsLayout = (LinearLayout) findViewById(R.id.recipe_detail_steps);
		tipsView = (TextView) findViewById(R.id.recipe_detail_tips);
		collectBtn = (TextView) findViewById(R.id.recipe_detail_collect);
		// Kept hidden until showDetail runs, so collect is only reachable once info is set.
		collectBtn.setVisibility(View.GONE);
		collectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collect();
			}
		});
		loadData();
	}

	private void loadData() {
		PublicData.asyncHttpClient.get(PublicData.API_URL + "/recipe/view/?id=" + reqId, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					JSONObject dict = (JSONObject) new JSONTokener(new String(bytes, "utf8")).nextValue();
					// Only error_code 1 counts as success; any other code leaves info null, and so
					// does a parser that returns null for bad content.
					if (dict.getInt("error_code") == 1) {
						info = RecipeDetailInfo.parserData(dict.optString("data"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A parse exception, a non-1 code and a null parse all arrive here with info null,
				// so they share the network toast.
				if (info == null) {
					Toast.makeText(getApplicationContext(), "你的网络好像被吃了哟", Toast.LENGTH_SHORT).show();
				} else {
					showDetail();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				Toast.makeText(getApplicationContext(), "你的网络好像被吃了哟", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showDetail() {
		coverView.setImageUrl(info.cover, R.drawable.placeholder_43_small, R.drawable.placeholder_43_small);
		titleView.setText(info.title);
		descriptionView.setText(info.description);
		// A group is skipped when its list is null or empty. For example, an ingredient1 of {面粉:
		// 100克} with no other groups shows only the heading 主料 followed by the line 面粉  100克.
		addIngredients("主料", info.zhuliaoList);
		addIngredients("配料", info.peiliaoList);
		addIngredients("辅料", info.fuliaoList);
		if (info.stepsList != null) {
			for (HashMap<String, String> step : info.stepsList) {
				// Every step map must carry a pic key, which is empty when the step has no
				// picture; an empty pic adds only the text line.
				if (!step.get("pic").equals("")) {
					SpriteImageView picView = new SpriteImageView(this);
					// a pushed recipe opens without the splash, so no size from PublicData here
					picView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					// With a wrap_content height at full width, adjustViewBounds lets the height
					// follow the image's aspect ratio.
					picView.setAdjustViewBounds(true);
					picView.setImageUrl(step.get("pic"), R.drawable.placeholder_43_small, R.drawable.placeholder_43_small);
					stepsLayout.addView(picView);
				}
				// Step text is idx, a dot, then note; idx 1 with note n gives "1. n".
				addText(stepsLayout, step.get("idx") + ". " + step.get("note"));
			}
		}
		tipsView.setText("小贴士: " + info.tips);
		collectBtn.setVisibility(View.VISIBLE);
		refreshCollectBtn();
	}

	private void addIngredients(String groupName, ArrayList<HashMap<String, String>> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		addText(ingredientsLayout, groupName);
		for (HashMap<String, String> item : list) {
			addText(ingredientsLayout, item.get("name") + "  " + item.get("scale"));
		}
	}

	private void addText(LinearLayout parent, String text) {
		TextView textView = new TextView(this);
		textView.setText(text);
		parent.addView(textView);
	}

	private void refreshCollectBtn() {
		// info.id must be numeric text, because Integer.parseInt throws on anything else.
		collectBtn.setText(PublicData.checkCollected(Integer.parseInt(info.id)) ? "取消收藏" : "收藏");
	}

	/**
	 * 收藏或取消收藏, 成功后同步PublicData.collectItemInfos
	 */
	private void collect() {
		// No session id means the user is not logged in, so they are sent to LoginActivty and
		// nothing is posted.
		if (PublicData.sid == null || PublicData.sid.equals("")) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivty.class));
			return;
		}
		// The state is captured before the request so the answer handler knows whether it removed
		// or added the favourite.
		final boolean collected = PublicData.checkCollected(Integer.parseInt(info.id));
		RequestParams params = new RequestParams();
		params.put("sid", PublicData.sid);
		params.put("id", info.id);
		PublicData.asyncHttpClient.post(PublicData.API_URL + (collected ? "/fav/del/" : "/fav/add/"), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					JSONObject dict = (JSONObject) new JSONTokener(new String(bytes, "utf8")).nextValue();
					if (dict.getInt("error_code") == 1) {
						if (collected) {
							// Walks backwards so removing an entry does not skip the one after it,
							// and every entry with this id is removed, not only the first.
							for (int x = PublicData.collectItemInfos.size() - 1; x >= 0; x--) {
								if (info.id.equals(PublicData.collectItemInfos.get(x).id)) {
									PublicData.collectItemInfos.remove(x);
								}
							}
						} else {
							// Builds the favourite entry from the loaded detail, with description
							// going into message, so checkCollected finds it without a refetch.
							PersonalCollectItemInfo item = new PersonalCollectItemInfo();
							item.id = info.id;
							item.cover = info.cover;
							item.title = info.title;
							item.message = info.description;
							item.mainingredient = info.mainingredient;
							PublicData.collectItemInfos.add(item);
						}
						// The label is refreshed from the updated list rather than from collected,
						// so the button follows PublicData.
						refreshCollectBtn();
						Toast.makeText(getApplicationContext(), collected ? "已取消收藏" : "收藏成功", Toast.LENGTH_SHORT).show();
						// Returning here skips the shared failure toast below, which is reached by
						// a non-1 code or an exception.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(getApplicationContext(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				Toast.makeText(getApplicationContext(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
