/*
 * Parses one list entry from JSON into string fields, for use as a Serializable list item.
 */
package com.torvirex.mw_hongbei.domain;

import java.io.Serializable;

import org.json.JSONObject;

public class RecipeListInfo implements Serializable {
	public String id;
	public String uid;
	public String type;
	public String author;
	public String title;
	public String description;
	public String pcover;
	public String scover;
	public String ccover;
	public String time;
	public String count;
	public String viewnum;
	public String favnum;
	public String replynum;

	/**
	 * Returns null for null, empty or invalid input. Otherwise absent keys give empty strings.
	 */
	public static RecipeListInfo parserData(String content) {
		RecipeListInfo o = null;
		if (content != null && content.length() >= 1) {
			try {
				JSONObject js = new JSONObject(content);
				o = new RecipeListInfo();
				o.id = js.optString("id");
				o.uid = js.optString("uid");
				o.type = js.optString("type");
				o.author = js.optString("author");
				o.title = js.optString("title");
				// The description field is filled from the message key.
				o.description = js.optString("message");
				o.pcover = js.optString("pcover");
				o.scover = js.optString("scover");
				o.ccover = js.optString("ccover");
				// When ccover is empty or absent, the cover key is used instead. If neither is
				// present, ccover stays empty.
				if (o.ccover == null || o.ccover.length() < 1) {
					o.ccover = js.optString("cover");
				}
				o.time = js.optString("time");
				o.count = js.optString("count");
				o.viewnum = js.optString("viewnum");
				o.favnum = js.optString("favnum");
				o.replynum = js.optString("replynum");

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return o;
	}

}
