/*
 * Adapts a list of IndexItemInfo to recipe rows showing cover, title and description, reusing row
 * views through a ViewHolder kept in each row's tag. Clicking a row opens RecipeDetailActivity
 * with the item's objid as req_id. setData must be called before the list asks for a count,
 * because data starts out null.
 */
package com.torvirex.mw_hongbei.listAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvirex.mw_hongbei.R;
import com.torvirex.mw_hongbei.app.RecipeDetailActivity;
import com.torvirex.mw_hongbei.domain.IndexItemInfo;
import com.torvirex.mw_hongbei.image.SpriteImageView;

import java.util.ArrayList;

/**
 * 分类弹出列表: 每行一个配方, 点击打开配方详情
 */
public class CategoryListItemAdapter extends BaseAdapter {

	ArrayList<IndexItemInfo> data;
	Activity mActivity;
	LayoutInflater mlayoutInflater;

	public CategoryListItemAdapter(Context mContext) {
		// The context must be an Activity, or this cast fails; the Activity supplies the inflater
		// and starts the detail screen.
		mActivity = (Activity) mContext;
		mlayoutInflater = mActivity.getLayoutInflater();
	}

	public void setData(ArrayList<IndexItemInfo> data) {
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

	class ViewHolder {
		SpriteImageView recipeCoverView;
		TextView recipeNameView;
		TextView descriptionView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates only for a new row; a recycled row already carries its holder, so the
		// findViewById calls run once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mlayoutInflater.inflate(R.layout.recipe_item, null);
			holder.recipeCoverView = (SpriteImageView) convertView.findViewById(R.id.recipe_cover);
			holder.recipeNameView = (TextView) convertView.findViewById(R.id.recipe_name);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.recipe_ingredients);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every bind resets all three views, because a recycled row still shows the previous
		// item's content.
		holder.recipeCoverView.setImageUrl(data.get(position).cover,
				R.drawable.placeholder_43_small, R.drawable.placeholder_43_small);
		holder.recipeNameView.setText(data.get(position).title);
		holder.descriptionView.setText(data.get(position).description);

		// The listener is replaced on each bind, so a reused row opens the item at its current
		// position rather than the one it first showed.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IndexItemInfo item = data.get(position);

				Intent intent = new Intent(mActivity, RecipeDetailActivity.class);
				// objid, not an id field, is what RecipeDetailActivity reads as req_id.
				intent.putExtra("req_id", item.objid);
				mActivity.startActivity(intent);
			}
		});

		return convertView;
	}

}
