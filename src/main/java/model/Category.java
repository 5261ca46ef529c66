/*
 * Turns a JSON reply into Category items for a list. One item is marked as selected, and items
 * that fail to parse or whose name contains a fixed phrase are dropped.
 */
package model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类模版
 */
public class Category {
	public String id;
	public String icon;
	public String name;
	public boolean selected;
	private String bgurl;

	/**
	 * 解析分类列表，位置为 showSelect 的分类设为选中
	 */
	public static List<Category> getListCategory(String str,
			List<Category> listCategory, int showSelect) {
		// Items are added to the caller's list, which is also returned. A non-200 code adds
		// nothing, and a JSON error keeps the items added so far.
		try {
			JSONObject jsonObject = new JSONObject(str);
			if (jsonObject.getInt("code") == 200) {
				JSONArray jsonArray = jsonObject.getJSONArray("lists");
				for (int i = 0; i < jsonArray.length(); i++) {
					Category category = getCategory(jsonArray.getJSONObject(i));
					if (category != null) {
						// showSelect is compared with the index in the JSON array, not in the
						// result. With showSelect 2 and item 1 dropped, the selected category ends
						// up second.
						if (i == showSelect) {
							category.selected = true;
						}
						listCategory.add(category);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listCategory;
	}

	public static Category getCategory(JSONObject jsonObject) {
		Category category;
		try {
			category = new Category();
			category.id = jsonObject.getString("id");
			// icon and bgurl stay null when absent, but a missing id or name makes the whole item
			// null.
			if (!jsonObject.isNull("icon")) {
				category.icon = jsonObject.getString("icon");
			}
			if (!jsonObject.isNull("bgurl")) {
				category.bgurl = jsonObject.getString("bgurl");
			}
			category.name = jsonObject.getString("name").replaceAll("学前：", "")
					.replaceAll("专题课堂：", "");
			if (category.name.contains("欢乐动画")) {
				category = null;
			}

			return category;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
