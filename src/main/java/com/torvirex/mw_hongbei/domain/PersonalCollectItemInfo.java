/*
 * Holds one collected item parsed from JSON into string fields.
 */
package com.torvirex.mw_hongbei.domain;

import org.json.JSONObject;

public class PersonalCollectItemInfo {
	public String cover;
	public String id;
	public String title;
	public String message;
	public String mainingredient;

	/**
	 * Returns null for null, empty or invalid input. Any key absent from valid JSON yields an
	 * empty string rather than null.
	 */
	public static PersonalCollectItemInfo parserData(String content) {
		PersonalCollectItemInfo o = null;
		if (content != null && content.length() >= 1) {
			try {
				JSONObject js = new JSONObject(content);
				o = new PersonalCollectItemInfo();
				o.id = js.optString("id");
				o.cover = js.optString("cover");
				o.title = js.optString("title");
				o.message = js.optString("message");
				o.mainingredient = js.optString("mainingredient");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return o;
	}
}
