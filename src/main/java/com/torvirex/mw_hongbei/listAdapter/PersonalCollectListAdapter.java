/*
 * Binds a list of collected recipe items to rows of the recipe_item layout, showing cover image,
 * title and main ingredient, and opens RecipeDetailActivity for the tapped row. The caller
 * supplies the list through setData and may switch to downloaded mode with setIsDownLoad before
 * the list draws. In downloaded mode the cover is read from a per-recipe folder on external
 * storage and both count views are hidden. Rows are recycled through a ViewHolder kept in each
 * view's tag.
 */
package com.torvirex.mw_hongbei.listAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvirex.mw_hongbei.R;
import com.torvirex.mw_hongbei.app.RecipeDetailActivity;
import com.torvirex.mw_hongbei.domain.PersonalCollectItemInfo;
import com.torvirex.mw_hongbei.image.SpriteImageView;
import com.torvirex.mw_hongbei.util.Constants;
import com.torvirex.mw_hongbei.util.StringUtil;

import java.util.ArrayList;

public class PersonalCollectListAdapter extends BaseAdapter {

	ArrayList<PersonalCollectItemInfo> data;
	Activity mActivity;
	LayoutInflater mlayoutInflater;
    private OnClickListener mClickListener;
    /**
     * When true, getView passes a local cover path to the image view and hides both count views;
     * rows already drawn keep their old state until getView binds them again.
     */
    boolean isDownload = false;
	
	public PersonalCollectListAdapter(Context mContext) {
		mActivity = (Activity)mContext;
		mlayoutInflater = mActivity.getLayoutInflater();
		mClickListener = new OnClickListener() {
			@Override
            public void onClick(View v) {
				PersonalCollectItemInfo item = (PersonalCollectItemInfo)v.getTag();
                if (null != item) {
                    Intent intent = new Intent(mActivity, RecipeDetailActivity.class);
                    intent.putExtra("req_id", item.id);
                    mActivity.startActivity(intent);
                }
            }
		};

	}

	public void setData(ArrayList<PersonalCollectItemInfo> data) {
		this.data = data;
	}
    public void setIsDownLoad(boolean isDown)
    {
        isDownload = isDown;
    }

	/**
	 * setData must have been given a non-null list before the ListView asks for the count, or this
	 * throws NullPointerException.
	 */
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * The position doubles as the id, so an id refers to a different item once the list is
	 * replaced or reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		SpriteImageView recipeCoverView;
		TextView recipeNameView;
		TextView ingredientsView;
		TextView collectNumView;
		TextView viewNumView;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when the ListView offers none to reuse; its holder goes into
		// the tag so the else branch can fetch it later.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mlayoutInflater.inflate(R.layout.recipe_item, null);
			holder.recipeCoverView = (SpriteImageView) convertView.findViewById(R.id.recipe_cover);
			holder.recipeNameView = (TextView) convertView.findViewById(R.id.recipe_name);
			holder.ingredientsView = (TextView) convertView.findViewById(R.id.recipe_ingredients);
			holder.collectNumView = (TextView) convertView.findViewById(R.id.recipe_collect_num);
			holder.viewNumView = (TextView) convertView.findViewById(R.id.recipe_view_num);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Builds external storage root + DOWNLAODDIR + MD5 of the item id + "/", and the cover
		// file inside that folder is named by the MD5 of the cover URL.
		String downLoadDir = Environment.getExternalStorageDirectory() + Constants.DOWNLAODDIR +  StringUtil.getMD5String(data.get(position).id) +"/";
		// The same drawable is passed for both placeholder arguments, and the local path argument
		// is null outside downloaded mode.
		holder.recipeCoverView.setImageUrl(data.get(position).cover,
                R.drawable.placeholder_43_small, R.drawable.placeholder_43_small,isDownload ? downLoadDir+StringUtil.getMD5String(data.get(position).cover):null);
		holder.recipeNameView.setText(data.get(position).title);
		holder.ingredientsView.setText(data.get(position).mainingredient);
        if(isDownload)
        {
            holder.collectNumView.setVisibility(View.GONE);
            holder.viewNumView.setVisibility(View.GONE);
        }else
        {
            // Outside downloaded mode only the view count text is cleared; collectNumView keeps
            // whatever the layout or an earlier binding gave it.
            holder.viewNumView.setText("");
        }

		// A new listener is set on every bind so the captured position matches the item the
		// recycled row now shows.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonalCollectItemInfo item = data.get(position);
				
				Intent intent = new Intent(mActivity, RecipeDetailActivity.class);
				intent.putExtra("req_id", item.id);
				// Started for a result with request code 0, so the host activity's
				// onActivityResult runs when the detail screen closes.
				mActivity.startActivityForResult(intent, 0);
			}
		});
		
		return convertView;
	}

}
