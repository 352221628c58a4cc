/*
 * Parses one recipe's full JSON into string fields, two int fields and four lists of string maps.
 * Three nested objects become ingredient lists and a steps array becomes the step list. A class
 * field fixes the serialization ID for this Serializable type.
 */
package com.torvirex.mw_hongbei.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeDetailInfo implements Serializable {

	private static final long serialVersionUID = 1313262770123196245L;
	public String id;
	public String uid;
	public String author;
	public String avatar;
	public String title;
	public String description;
	public String tips;
	public String during;
	public String cuisine;
	public String level;//难度
	public String technics;//烹饪工艺
	public String basefood;
	public String ingredient;//主料配料副料
	public String mainingredient;
	public String cover;
	public String ccover;
	public String scover;
	public String time;
	public String viewnum;
	public String favnum;
	public String likenum;
	public String replynum;
	public ArrayList<HashMap<String, String>> zhuliaoList;
	public ArrayList<HashMap<String, String>> peiliaoList;
	public ArrayList<HashMap<String, String>> fuliaoList;
	public ArrayList<HashMap<String, String>> stepsList;
	public int stepsCount;
	public int isfav;

	/**
	 * Returns null for null or empty input, and also when any step inside the parse throws, since
	 * one catch covers the whole method.
	 */
	public static RecipeDetailInfo parserData(String content) {
		RecipeDetailInfo o = null;
		if (content != null && content.length() >= 1) {
			try {
				JSONObject js = new JSONObject(content);
				HashMap<String, String> item;
				o = new RecipeDetailInfo();
				o.id = js.optString("id");
				o.uid = js.optString("uid");
				o.author = js.optString("author");
				o.avatar = js.optString("avatar");
				o.title = js.optString("title");
				// The JSON key here is descr, not description.
				o.description = js.optString("descr");
				o.tips = js.optString("tips");
				o.level = js.optString("level");
				o.during = js.optString("during");
				o.cuisine = js.optString("cuisine");
				o.technics = js.optString("technics");
				o.basefood = js.optString("basefood");
				o.ingredient = js.optString("ingredient");
				o.mainingredient = js.optString("mainingredient");
				o.cover = js.optString("cover");
				o.ccover = js.optString("ccover");
				o.scover = js.optString("scover");
				o.time = js.optString("time");
				o.viewnum = js.optString("viewnum");
				o.favnum = js.optString("favnum");
				o.likenum = js.optString("likenum");
				o.replynum = js.optString("replynum");
				// Taken from the stepcount key as sent, not from the length of the steps array, so
				// it can differ from stepsList.size().
				o.stepsCount = js.optInt("stepcount");
				o.isfav = js.optInt("isfav");

				// Each key of ingredient1 becomes one map with name set to the key and scale set
				// to its text. For example, {"flour":"200g"} gives one entry with name flour and
				// scale 200g. The list stays null when the key is absent or not an object.
				JSONObject jo = js.optJSONObject("ingredient1");
				if (jo != null) {
					o.zhuliaoList = new ArrayList<HashMap<String, String>>();
					// Entries follow the order in which jo.keys() yields them.
					Iterator it = jo.keys();
					while (it.hasNext()) {
						item = new HashMap<String, String>();
						String key = "" + it.next();
						String value = jo.optString(key);
						item.put("name", key);
						item.put("scale", value);
						o.zhuliaoList.add(item);
					}
				}

				// Same conversion as above, for ingredient2 into peiliaoList.
				jo = js.optJSONObject("ingredient2");
				if (jo != null) {
					o.peiliaoList = new ArrayList<HashMap<String, String>>();
					Iterator it = jo.keys();
					while (it.hasNext()) {
						item = new HashMap<String, String>();
						String key = "" + it.next();
						String value = jo.optString(key);
						item.put("name", key);
						item.put("scale", value);
						o.peiliaoList.add(item);
					}
				}
				// Same conversion again, for ingredient3 into fuliaoList.
				jo = js.optJSONObject("ingredient3");
				if (jo != null) {
					o.fuliaoList = new ArrayList<HashMap<String, String>>();
					Iterator it = jo.keys();
					while (it.hasNext()) {
						item = new HashMap<String, String>();
						String key = "" + it.next();
						String value = jo.optString(key);
						item.put("name", key);
						item.put("scale", value);
						o.fuliaoList.add(item);
					}
				}

				JSONArray ja = js.optJSONArray("steps");
				// stepsList stays null when steps is missing or empty.
				if (ja != null && ja.length() > 0) {
					o.stepsList = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < ja.length(); i++) {
						item = new HashMap<String, String>();
						// getJSONObject throws if an element is not an object, and that discards
						// the whole recipe as null.
						JSONObject j = ja.getJSONObject(i);
						item.put("idx", j.optString("idx"));
						item.put("pic", j.optString("pic"));
						item.put("note", j.optString("note"));
						item.put("pichd", j.optString("pichd"));
						o.stepsList.add(item);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return o;
	}

}
