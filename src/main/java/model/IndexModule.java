/*
 * Parses the home-page module list from a JSON reply into IndexModule items, and each item needs
 * all four string fields.
 */
package model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页分类模版
 */
public class IndexModule {
	public String id; 
	public String icon;
	public String bgurl;
	public String name;

	/**
	 * 获取首页模块列表，任一项解析失败时返回 null
	 */
	public static List<IndexModule> getListCourse(String str,
			List<IndexModule> listIndexModules) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			// A non-200 code returns the caller's list unchanged.
			if (jsonObject.getInt("code") == 200) {
				JSONArray jsonArray = jsonObject.getJSONArray("lists");
				for (int i = 0; i < jsonArray.length(); i++) {
					IndexModule indexModule = getIndexModule(jsonArray.getJSONObject(i));
					// One bad item makes the method return null, even though the items before it
					// were already added to the caller's list.
					if (indexModule == null) {
						listIndexModules = null;
						break;
					} else {
						listIndexModules.add(indexModule);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listIndexModules;
	}

	/**
	 * A missing key is caught here and turned into null, which signals failure to getListCourse.
	 */
	private static IndexModule getIndexModule(JSONObject jsonObject) {
		IndexModule indexModule;
		try {
			indexModule = new IndexModule();
			indexModule.id = jsonObject.getString("id");
			indexModule.icon = jsonObject.getString("icon");
			indexModule.bgurl = jsonObject.getString("bgurl");
			indexModule.name = jsonObject.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
			indexModule = null;
		}

		return indexModule;
	}
}
