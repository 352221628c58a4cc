/*
 * Holds one item parsed from a JSON object, with every field kept as a string.
 */
package com.torvirex.mw_hongbei.domain;

import org.json.JSONObject;

public class IndexItemInfo {
	public String cover;
	public String objid;
	public String objtype;
	public String title;
	public String description;
	public String author;
	public String id;
	public String uid;
	public String time;

	/**
	 * Null or empty input returns null, and invalid JSON also returns null. Missing keys become
	 * empty strings through optString, so a parsed object never has null fields.
	 */
	public static IndexItemInfo parserData(String content) {
		IndexItemInfo o = null;
		if (content != null && content.length() >= 1) {
			try {
				JSONObject js = new JSONObject(content);
				o = new IndexItemInfo();
				o.cover = js.optString("cover");
				o.title = js.optString("title");
				o.objtype = js.optString("objtype");
				o.objid = js.optString("objid");
				o.id = js.optString("id");
				o.description = js.optString("description");
				o.author = js.optString("author");
				o.uid = js.optString("uid");
				o.time = js.optString("time");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return o;
	}

}
